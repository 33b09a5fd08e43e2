/*
 * Mutable pairing of a public name string with an enabled boolean.
 */
package com.lanvavik.weishi.common.model;

/**
 * 有名称的开关
 */
public class NamedFlag {

    public boolean enabled;
    public String name;
}
