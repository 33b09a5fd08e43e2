// Stand-in for the Umeng update SDK (not served on Maven Central): the details of an available
// update. The stand-in never finds one, so no instance is ever made.
package com.umeng.update;

public class UpdateResponse {
}
