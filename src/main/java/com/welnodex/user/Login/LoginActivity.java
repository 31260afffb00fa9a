/*
 * Hosts the login flow as a stack of fragments: phone entry, a code step, and optionally a details
 * step, before the main screen opens. Each step reports its outcome by calling navigate with an
 * action name and a bundle. navigate then adds the next fragment with that bundle as its
 * arguments, or starts MainActivity and finishes this activity. Each step gets this activity as
 * its navigator, and so do steps restored after a configuration change.
 */
package com.welnodex.user.Login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnodex.user.MainActivity;
import com.welnodex.user.R;

import login.LoginCodeFragment;
import login.LoginDetailFragment;
import login.LoginPhoneFragment;
import login.NavigationListener;

import base.BaseActivity;

public class LoginActivity extends BaseActivity implements NavigationListener {

    /**
     * Set to this in onCreate and handed to each fragment, so that every step's actions come back
     * to navigate.
     */
    public NavigationListener listener;

    @Override
    public void onBackPressed()
    {
        // Every step, the first one included, goes on the back stack, so a count of 1 means only
        // the phone step is showing and back closes the activity.
        int x = getSupportFragmentManager().getBackStackEntryCount();
        if (x == 1)
        {
            finish();
        }
        else
        {
            // Hands back to the dispatcher, where the fragment manager pops the top step.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void navigate(String actionName, Bundle bundle) {
        FragmentManager s;
        Fragment f;
        // Action names not listed fall to default and do nothing.
        switch (actionName)
        {
            case "LoginPhoneFragment.next":
                s = getSupportFragmentManager();
                LoginCodeFragment codeFragment = new LoginCodeFragment();
                codeFragment.navigator = listener;
                f = codeFragment;
                f.setArguments(bundle);
                replaceFragment(s,f);
                break;
            case "LoginCodeFragment.nextdetail":
                s = getSupportFragmentManager();
                LoginDetailFragment detailFragment = new LoginDetailFragment();
                detailFragment.navigator = listener;
                f = detailFragment;
                f.setArguments(bundle);
                replaceFragment(s,f);
                break;
            case "LoginCodeFragment.wrongnumber":
                // With the phone and code steps stacked, the count is 2, so this pops back to the
                // phone step.
                onBackPressed();
                break;
            // Both finishing actions start MainActivity with source "login" and then finish, so
            // back does not lead into the login flow again.
            case "LoginCodeFragment.nexthome":
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("source", "login");
                startActivity(intent);
                finish();
                break;
            case "LoginDetailFragment.next":
                Intent intent2 = new Intent(getApplicationContext(), MainActivity.class);
                intent2.putExtra("source","login");
                startActivity(intent2);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        listener = this;
        FragmentManager s = getSupportFragmentManager();
        // After a configuration change the manager has restored the steps shown before: they only
        // need the listener again.
        if (savedInstanceState != null) {
            // navigator is a plain field, not saved state, so each restored fragment comes back
            // without it.
            for (Fragment restored : s.getFragments()) {
                if (restored instanceof LoginPhoneFragment) ((LoginPhoneFragment) restored).navigator = listener;
                if (restored instanceof LoginCodeFragment) ((LoginCodeFragment) restored).navigator = listener;
                if (restored instanceof LoginDetailFragment) ((LoginDetailFragment) restored).navigator = listener;
            }
            // Returning here keeps a second phone step from being stacked on top of the restored
            // ones.
            return;
        }
        Bundle args = new Bundle();
        LoginPhoneFragment f = new LoginPhoneFragment();
        f.navigator = listener;
        f.setArguments(args);
        replaceFragment(s,f);
    }

    /**
     * Adds rather than replaces, so earlier steps stay in the container underneath; the class name
     * serves as both the tag and the back stack entry name.
     */
    public void replaceFragment(FragmentManager sm, Fragment f)
    {
        FragmentTransaction transaction = sm.beginTransaction();
        transaction.add(R.id.LoginActivity_Fragmentlayout,f,
                f.getClass().getName());
        String backStateName = f.getClass().getName();
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }
}
