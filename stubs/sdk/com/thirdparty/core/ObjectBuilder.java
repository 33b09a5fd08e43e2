// Stand-in for an unidentified third-party library (com.thirdparty.core, not served on Maven
// Central): the app only builds one object and keeps it, never reading it.
package com.thirdparty.core;

public class ObjectBuilder {

    public BuiltObject build() {
        return new BuiltObject();
    }
}
