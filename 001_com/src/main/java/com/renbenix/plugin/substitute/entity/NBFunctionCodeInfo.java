/*
 * Holds a notification code, its level as an int and an option code.
 */
package com.renbenix.plugin.substitute.entity;

public class NBFunctionCodeInfo {

    private String functionCode;//通报码
    private int codeType;//类型：1-一级通报码；2-二级通报码；3-三级通报码；4-四级通报码；5-五级通报码
    /**
     * The option is held as a String rather than an int, so its codes are text such as "1" rather
     * than the number 1. Nothing here limits it to the values listed.
     */
    private String option;//Function：操作（0-删除；1-生效；2-失效）；Depart：被部门（0-删除；1-当前被授权部门；2-当前被授权部门的下级部门）

    public int getCodeType() {
        return codeType;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public String getOption() {
        return option;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public void setOption(String option) {
        this.option = option;
    }

}
