/*
 * Saves a math view's selected index, scroll position and zoom alongside the superclass view
 * state. writeToParcel and the private Parcel constructor must keep the same order after the super
 * state: int, int, then float. The CREATOR field lets Android rebuild the state from a parcel.
 */
package app.flow;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class MathViewSavedState extends View.BaseSavedState {
    public int selectedIndex;
    public int scrollPosition;
    public float zoom;

    public MathViewSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.selectedIndex);
        out.writeInt(this.scrollPosition);
        out.writeFloat(this.zoom);
    }

    public static final Parcelable.Creator<MathViewSavedState> CREATOR
            = new Parcelable.Creator<MathViewSavedState>() {
        @Override
        public MathViewSavedState createFromParcel(Parcel in) {
            return new MathViewSavedState(in);
        }

        @Override
        public MathViewSavedState[] newArray(int size) {
            return new MathViewSavedState[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them. A changed order would mix up
     * the values.
     */
    private MathViewSavedState(Parcel in) {
        super(in);
        this.selectedIndex = in.readInt();
        this.scrollPosition = in.readInt();
        this.zoom = in.readFloat();
    }
}
