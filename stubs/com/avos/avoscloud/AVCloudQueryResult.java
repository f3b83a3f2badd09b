/* Stand-in for LeanCloud's AVCloudQueryResult (the real SDK is not served): the result of a CQL
 * statement; the app never reads its contents. */
package com.avos.avoscloud;

public class AVCloudQueryResult {
}
