package com.aldelin.sgcp.bean;

/**
 * The names of the statistics figures the server sends (issue classes and composite figures),
 * and how they read. A name that is none of them reads as itself.
 */
public enum StatisticsType {
    contractTodo("矛盾纠纷待办"), securityTodo("治安隐患待办"), peopleliveTodo("民生服务待办"),
    contractDone("矛盾纠纷已办"), peopleliveDone("民生服务已办"), securityDone("治安隐患已办"),
    issueadd("新增事件"), completed("办结事件"), assisthandle("协办事件"), assistclose("协办结案"),
    monthlegacy("上月遗留"), supervise("督办事件"), score("考核得分");

    private final String label;

    StatisticsType(String label) {
        this.label = label;
    }

    public static String getType(String name) {
        for (StatisticsType t : values()) {
            if (t.name().equals(name)) {
                return t.label;
            }
        }
        return name;
    }
}
