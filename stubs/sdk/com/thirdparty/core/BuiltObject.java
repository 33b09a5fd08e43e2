// Stand-in for an unidentified third-party library (com.thirdparty.core, not served on Maven
// Central): the object ObjectBuilder builds; the app calls nothing on it.
package com.thirdparty.core;

public class BuiltObject {
}
