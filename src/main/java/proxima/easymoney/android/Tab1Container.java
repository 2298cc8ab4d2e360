/*
 * Container for the offers tab, hosted in MainActivity. Each time its view is created, it sets the
 * title to Offers and runs any pending balance sync. On its first onActivityCreated, it places
 * OffersFragment inside itself through replaceFragment(..., false).
 */
package proxima.easymoney.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Tab1Container extends BaseContainerFragment {

    private boolean IsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        ((MainActivity)getActivity()).changeTitle(getString(R.string.Offers));

        // The flag is cleared before syncBalance runs, so one set flag triggers a single sync in
        // whichever tab creates its view first.
        if(Cache.getStoredBoolean(getActivity(),"UPDATE_BALANCE")){
            Cache.storeBoolean(getActivity(),"UPDATE_BALANCE",false);
            ((MainActivity)getActivity()).syncBalance();
        }


        return inflater.inflate(R.layout.container_framelayout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // IsViewInited lives on this instance, so a recreated view keeps the child placed earlier
        // instead of replacing it again.
        if(!IsViewInited) {
            IsViewInited = true;
            initView();
        }
    }

    private void initView() {

        replaceFragment(new OffersFragment(), false);

    }
}
