package com.aldelin.sgcp.bean;

/** Issues of the month by class (contract disputes, security risks, people's livelihood), to do and done. */
public class NewIssueStatistic {
    private int contractTodo;
    private int securityTodo;
    private int peopleliveTodo;
    private int contractDone;
    private int peopleliveDone;
    private int securityDone;

    public int getContractTodo() {
        return contractTodo;
    }

    public int getSecurityTodo() {
        return securityTodo;
    }

    public int getPeopleliveTodo() {
        return peopleliveTodo;
    }

    public int getContractDone() {
        return contractDone;
    }

    public int getPeopleliveDone() {
        return peopleliveDone;
    }

    public int getSecurityDone() {
        return securityDone;
    }
}
