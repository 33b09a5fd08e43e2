/*
 * Subclass of BaseModel adding no fields or methods.
 */
package com.lanvavik.weishi.common.model;

public class DerivedModel extends BaseModel {
}
