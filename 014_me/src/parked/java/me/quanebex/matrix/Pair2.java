package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * 存放两个值的容器
 *
 * @param <A> 第一个值的类型
 * @param <B> 第二个值的类型
 */
@Getter
@EqualsAndHashCode
public class Pair2<A, B>{
    /**
     * Fields are public and mutable, so equals and hashCode change if they are reassigned.
     */
    public A first;
    public B second;
    public Pair2(A valueA, B valueB){
        this.first = valueA;
        this.second = valueB;
    }
}
