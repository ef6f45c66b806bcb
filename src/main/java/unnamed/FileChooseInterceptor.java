/*
 * Lets the picker's caller, sent along as a Parcelable, decide whether the picker may finish.
 */
package unnamed;

import android.os.Parcelable;

/**
 * Handed to the gallery picker by its caller; may keep the picker from finishing.
 */
public interface FileChooseInterceptor extends Parcelable {

    boolean allowFinish();
}
