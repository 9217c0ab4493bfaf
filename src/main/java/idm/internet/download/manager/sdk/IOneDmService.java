/*
 * Declares no methods of its own, so implementers expose only what IInterface provides.
 */
package idm.internet.download.manager.sdk;

import android.os.IInterface;

public interface IOneDmService extends IInterface {
}
