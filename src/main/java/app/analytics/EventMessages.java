/*
 * Runs a fixed sequence of ListUtil.lookup calls on code strings once, when the class loads, and
 * appends some of the results to diagnostic texts held in StringBuilders. Only defaultLevel can be
 * read afterward. The lookups run in the written order, grouped by code, and an exception from any
 * of them aborts class initialization.
 */
package app.analytics;

import app.util.ListUtil;

public abstract class EventMessages {
    /**
     * It is assigned in the static block and not at its declaration, so it is not a compile-time
     * constant. Reading it loads the class and runs every lookup below.
     */
    public static final int defaultLevel;

    // Builds the diagnostic texts and resolves their help links; the results are not kept.
    static {
        defaultLevel = 0;
        // Calls with the same code are not merged, so ListUtil.lookup runs once for each line, in
        // the order written.
        ListUtil.lookup("66946");
        new StringBuilder("事件ID和保留字冲突|onEvent接口传入的事件ID不能和保留字冲突。详见问题链接 ")
                .append(ListUtil.lookup("66946"));
        ListUtil.lookup("66946");
        ListUtil.lookup("66946");
        new StringBuilder("事件属性集合map中key值和保留字冲突|事件属性集合map中key值不能和保留字冲突。详见问题链接 ")
                .append(ListUtil.lookup("66946"));
        // The limits in these texts, 128 characters for an event id and 256 for a string value,
        // are only text; nothing in this class checks them.
        new StringBuilder("事件ID为null或者长度超过限制|事件ID不能为null、空串，且长度不能超过128个字符。详见问题链接 ")
                .append(ListUtil.lookup("66946"));
        new StringBuilder("事件属性集合参数为空或者事件属性集合map没有加入K-V值|事件属性集合参数map必须添加K-V值。详见问题链接 ")
                .append(ListUtil.lookup("66946"));
        new StringBuilder("事件属性集合map中key非法|事件属性集合参数map中key不能为非法的。详见问题链接 ")
                .append(ListUtil.lookup("66946"));
        new StringBuilder("事件属性集合map中value为null|事件属性集合参数map中value不能为null。详见问题链接 ")
                .append(ListUtil.lookup("66946"));
        new StringBuilder("事件属性集合map中value长度超过限制|事件属性集合参数map中value如果为字符串时，其长度不能超过256个字符。详见问题链接 ")
                .append(ListUtil.lookup("66946"));
        ListUtil.lookup("66946");
        ListUtil.lookup("66946");
        ListUtil.lookup("66946");
        ListUtil.lookup("66948");
        ListUtil.lookup("66948");
        ListUtil.lookup("66948");
        ListUtil.lookup("66948");
        ListUtil.lookup("66948");
        ListUtil.lookup("66948");
        ListUtil.lookup("66951");
        ListUtil.lookup("66951");
        ListUtil.lookup("66951");
        ListUtil.lookup("66971");
        ListUtil.lookup("66971");
        ListUtil.lookup("66971");
        ListUtil.lookup("66975");
        ListUtil.lookup("66975");
        // The @ in the page texts and the interval texts stays as written; no value is put in its
        // place here.
        new StringBuilder("对于页面@，onPageStart和onPageEnd调用对的参数不一致。|对于同一个页面，请先调用onPageStart，再调用onPageEnd。详见链接 ")
                .append(ListUtil.lookup("66975"));
        ListUtil.lookup("66975");
        new StringBuilder("对于页面@，请检查是否遗漏onPageStart接口调用。|对于任意一个页面，必须依序成对调用onPageStart以及onPageEnd，不能有遗漏。详见链接 ")
                .append(ListUtil.lookup("66975"));
        new StringBuilder("当前发送策略为：启动时发送。详见链接 ")
                .append(ListUtil.lookup("66976"));
        new StringBuilder("当前发送策略为: 间隔发送。间隔时间为：@秒。详见链接 ")
                .append(ListUtil.lookup("66976"));
        new StringBuilder("当前发送策略为: 集成测试。但是SDK未切换到调试模式，所以后台设置未生效。|如想切换到集成测试发送策略，请调用UMConfigure.setLogEnabled(true)将SDK切换到调试模式。详见链接 ")
                .append(ListUtil.lookup("66976"));
        new StringBuilder("当前发送策略为：集成测试。详见链接 ")
                .append(ListUtil.lookup("66976"));
        new StringBuilder("当前发送策略为: 准实时发送。间隔时间为：@秒。详见链接 ")
                .append(ListUtil.lookup("66976"));
        ListUtil.lookup("66978");
        ListUtil.lookup("66978");
        // Code 67310 is looked up eleven times in a row, from here through the next ten lines.
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67310");
        ListUtil.lookup("67311");
        ListUtil.lookup("67311");
        ListUtil.lookup("67312");
        ListUtil.lookup("67312");
        ListUtil.lookup("67313");
        ListUtil.lookup("67316");
        ListUtil.lookup("67318");
        ListUtil.lookup("67318");
        ListUtil.lookup("67319");
        ListUtil.lookup("67319");
        ListUtil.lookup("67320");
        ListUtil.lookup("67320");
        ListUtil.lookup("67321");
        // After this last lookup returns, class initialization completes and defaultLevel reads as
        // 0.
        ListUtil.lookup("67322");
    }
}
