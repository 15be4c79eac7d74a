/*
 * Keeps a stack of fragments in one container and a list of back-press handlers. showFragment and
 * popFragment each change the stack in a single transaction and tell VisibilityAware fragments
 * when they are hidden or shown. handleBackPressed asks the handlers in reverse order of adding.
 * The list records only the changes made through these two methods.
 */
package ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import callback.VisibilityAware;
import navigation.BackPressHandler;

/**
 * The activity's fragment stack in one container: a new fragment is added on top and the one
 * below is hidden, so it keeps its view until the top one is popped.
 */
public class BtResponse {
    public FragmentManager fragmentManager;
    public int containerId;
    public List<Fragment> fragmentList = new ArrayList<>();
    public List<BackPressHandler> backPressHandlers = new ArrayList<>();

    public BtResponse(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragmentList.isEmpty()) {
            // The old top is marked not visible before the hide is queued, so the flag changes at
            // once while the hide waits for the commit.
            transaction.hide(setVisible(fragmentList.get(fragmentList.size() - 1), false));
        }
        fragmentList.add(fragment);
        // On an empty stack nothing is hidden. commitAllowingStateLoss runs the transaction later
        // and does not throw after the activity has saved its state.
        transaction.add(containerId, fragment).commitAllowingStateLoss();
    }

    public void popFragment() {
        if (fragmentList.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The top leaves the list before the new top is read, so with one fragment the stack ends
        // empty and nothing is shown.
        transaction.remove(fragmentList.remove(fragmentList.size() - 1));
        if (!fragmentList.isEmpty()) {
            transaction.show(setVisible(fragmentList.get(fragmentList.size() - 1), true));
        }
        transaction.commitAllowingStateLoss();
    }

    public int getFragmentCount() {
        return fragmentList.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the transactions.
     */
    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    /**
     * The newest handler is asked first; true when one consumed the press.
     */
    public boolean handleBackPressed() {
        for (int i = backPressHandlers.size() - 1; i >= 0; i--) {
            if (backPressHandlers.get(i).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void addBackPressHandler(BackPressHandler handler) {
        // A handler added twice is kept once, so a single remove drops it entirely.
        if (!backPressHandlers.contains(handler)) {
            backPressHandlers.add(handler);
        }
    }

    public void removeBackPressHandler(BackPressHandler handler) {
        backPressHandlers.remove(handler);
    }

    private Fragment setVisible(Fragment fragment, boolean visible) {
        if (fragment instanceof VisibilityAware) {
            ((VisibilityAware) fragment).setSupportVisible(visible);
        }
        return fragment;
    }
}
