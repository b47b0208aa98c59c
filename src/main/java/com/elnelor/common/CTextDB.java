package com.elnelor.common;

public class CTextDB {
    public static final String SEPARATOR = "|";
    public static final String PARAM_SEPARATOR = "\u0001";
}
