/*
 * Container for the settings tab inside MainActivity. It titles the activity with action_settings
 * and syncs the balance when a sync is pending, on every view creation. Only on an instance's
 * first onActivityCreated does it load SettingsFragment as its child through replaceFragment(...,
 * false).
 */
package proxima.easymoney.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Tab4Container extends BaseContainerFragment {

    private boolean IsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        ((MainActivity)getActivity()).changeTitle(getString(R.string.action_settings));

        // The pending flag is reset before syncBalance, so the same request does not sync again
        // when another tab's view is created.
        if(Cache.getStoredBoolean(getActivity(),"UPDATE_BALANCE")){
            Cache.storeBoolean(getActivity(),"UPDATE_BALANCE",false);
            ((MainActivity)getActivity()).syncBalance();
        }



        return inflater.inflate(R.layout.container_framelayout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this check, each new view of the same instance would replace the existing
        // SettingsFragment with a fresh one.
        if(!IsViewInited) {
            IsViewInited = true;
            initView();
        }
    }

    private void initView() {

        replaceFragment(new SettingsFragment(), false);

    }

}
