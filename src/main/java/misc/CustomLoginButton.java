/*
 * Extends the SDK login button so its built-in click handler can be switched on and off. Any
 * handler passed to setInternalOnClickListener is stored here. The base class receives that
 * handler only while enableInternalClickListener is true, and receives null otherwise. Both
 * setters reapply this choice, so they work in either order.
 */
package misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.login.widget.LoginButton;

public class CustomLoginButton extends LoginButton {

    private View.OnClickListener internalClickListener;
    /**
     * Starts false, so the internal handler stays off until it is explicitly enabled.
     */
    private boolean enableInternalClickListener;

    public CustomLoginButton(Context context) {
        super(context);
    }

    public CustomLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setInternalOnClickListener(OnClickListener internalClickListener) {
        this.internalClickListener = internalClickListener;
        updateInternalClickListener();
    }

    public void setEnableInternalClickListener(boolean enableInternalClickListener) {
        this.enableInternalClickListener = enableInternalClickListener;
        updateInternalClickListener();
    }

    // Hands the stored listener to the base button only while it is enabled
    private void updateInternalClickListener() {
        if (enableInternalClickListener) {
            super.setInternalOnClickListener(internalClickListener);
        } else {
            super.setInternalOnClickListener(null);
        }
    }

    public boolean isEnableInternalClickListener() {
        return enableInternalClickListener;
    }
}
