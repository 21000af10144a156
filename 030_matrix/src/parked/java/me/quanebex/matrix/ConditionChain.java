/*
 * Gates one ViolationReporter behind two flags: recordViolation reports only while enabled is true
 * and fired is false.
 */
package me.quanebex.matrix;

import java.util.function.Supplier;

public class ConditionChain {

    private ViolationReporter source;

    private boolean enabled = false;
    private boolean fired = false;

    // 静态工厂方法
    public static ConditionChain create(ViolationReporter source) {
        return new ConditionChain(source);
    }

    // 链式条件方法
    public ConditionChain enabledIf(Supplier<Boolean> condition) {
        // This overwrites the flag, so only the last enabledIf call counts. With no call at all,
        // nothing is ever reported.
        this.enabled = condition.get();
        return this;
    }

    // 条件不成立时阻止后续记录
    public ConditionChain onceIf(Supplier<Boolean> condition) {
        // Once fired is set, the supplier is no longer evaluated. A single false result blocks
        // every later recordViolation on this chain.
        if (!fired && !condition.get()) {
            fired = true;
        }
        return this;
    }

    // 私有构造函数
    private ConditionChain(ViolationReporter source) {
        this.source = source;
    }

    // 执行最终操作
    public ConditionChain recordViolation(String checkType, String checkName, int level) {
        if (enabled && !fired) {
            source.reportViolation(checkType, checkName, level);
        }
        return this;
    }

}
