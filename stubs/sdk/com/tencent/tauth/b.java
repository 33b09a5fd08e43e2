// Stand-in for the QQ open SDK (not served on Maven Central): IUiListener under the letter name
// the app uses. a(Object) = onComplete, a(d) = onError, a() = onCancel.
package com.tencent.tauth;

public interface b {
    void a(Object response);

    void a(d error);

    void a();
}
