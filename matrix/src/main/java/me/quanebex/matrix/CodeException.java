/*
 * Checked exception carrying only an integer error code, returned by getCode.
 */
package me.quanebex.matrix;

public class CodeException extends Exception{
    private final int code;
    public CodeException(int code){
        this.code = code;
    }

    /**
     * 获取错误代码
     */
    public int getCode(){
        return code;
    }
}
