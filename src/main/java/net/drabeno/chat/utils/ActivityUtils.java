/*
 * Wraps FragmentManager transactions that add, replace or remove one fragment, in some cases with
 * custom animations. Each method opens a transaction, applies one operation and commits it. Every
 * method does nothing when the manager or the fragment is null. Only the add path uses commit(),
 * which throws if the host's state has already been saved. Replace and remove use
 * commitAllowingStateLoss(), so they still run at that point, but the change can be lost when the
 * activity is restored.
 */
package net.drabeno.chat.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ActivityUtils {

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        if (fragmentManager == null || fragment == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit() only schedules the transaction, so the fragment is attached on a later
        // main-thread pass, not before this method returns.
        transaction.commit();
    }

    /**
     * frameId names the container view; replace removes every fragment already added to that
     * container before it adds this one.
     */
    public static void replaceFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        if (fragmentManager == null || fragment == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager == null || fragment == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same replace as the three-argument overload, but it plays the given enter and exit animation
     * resources.
     */
    public static void replaceFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId, int enterAnimId, int exiAnimId) {
        if (fragmentManager == null || fragment == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The animations are set before replace(), as they apply only to the operations added
        // after them.
        transaction.setCustomAnimations(enterAnimId, exiAnimId);
        transaction.replace(frameId, fragment);
        transaction.commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment, int enterAnimId, int exiAnimId) {
        if (fragmentManager == null || fragment == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Set before remove() so they apply to it; only the exit animation plays for a removal,
        // since nothing enters.
        transaction.setCustomAnimations(enterAnimId, exiAnimId);
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

}
