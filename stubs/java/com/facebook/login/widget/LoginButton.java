package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Collections;

/**
 * Stand-in for the Facebook SDK's LoginButton (with its base FacebookButtonBase): a plain Button.
 * A tap runs the internal listener if one is set, otherwise the external one (setOnClickListener).
 * The internal listener it sets up logs out when signed in (no confirmation dialog), otherwise
 * starts a login through LoginManager, after running the external listener.
 */
public class LoginButton extends Button {

    private View.OnClickListener internalOnClickListener;
    private View.OnClickListener externalOnClickListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (internalOnClickListener != null) {
                    internalOnClickListener.onClick(v);
                } else if (externalOnClickListener != null) {
                    externalOnClickListener.onClick(v);
                }
            }
        });
        setInternalOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalOnClickListener != null) {
                    externalOnClickListener.onClick(v);
                }
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), Collections.<String>emptyList());
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        externalOnClickListener = l;
    }

    protected void setInternalOnClickListener(View.OnClickListener l) {
        internalOnClickListener = l;
    }

    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
