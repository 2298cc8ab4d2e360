/*
 * Settings screen. It shows the installed app version and wires rows to open the terms and privacy
 * pages in a browser or to start the How and Tour activities. A help row shows an ActionSheet
 * whose two buttons start ProblemsCredits or ProblemsOther. onCreateView only inflates the
 * settings layout; all lookups and listeners are set up later in onActivityCreated.
 */
package proxima.easymoney.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SettingsFragment extends Fragment implements View.OnClickListener,ActionSheet.ActionSheetListener
{

    TextView version;
    LinearLayout terms;
    LinearLayout privacy;
    LinearLayout how;
    LinearLayout tour;
    LinearLayout help;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings, container, false);

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity rather than the fragment's own view. This works
        // because the inflated settings layout is attached by the time onActivityCreated runs.
        version = (TextView)getActivity().findViewById(R.id.version);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            String ver= pInfo.versionName;
            // With a versionName of "2.3" the label reads "version 2.3". If the package lookup
            // fails, the label keeps its layout text.
            version.setText("version "+ver);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        terms=(LinearLayout)getActivity().findViewById(R.id.terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no app can handle the link, the exception is swallowed and the tap does
                    // nothing, with no message to the user.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://site.example/tc.php")));
                    } catch (ActivityNotFoundException e) {
                    }

            }
        });
        privacy=(LinearLayout)getActivity().findViewById(R.id.privacy);
       privacy.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               try {
                   startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://site.example/pp.php")));

               } catch (ActivityNotFoundException e) {
               }
           }
        });
     how=(LinearLayout)getActivity().findViewById(R.id.how);
       how.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // How and Tour are started as explicit activities. The catch turns a missing
                    // activity into a silent no-op, as with the links above.
                    Intent intent = new Intent(getActivity(), How.class);
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                }
            }
     });
        tour=(LinearLayout)getActivity().findViewById(R.id.tour);
        tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), Tour.class);
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                }
            }
        });

        help = (LinearLayout)getActivity().findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help does not navigate directly: the user picks in the sheet, and
                // onOtherButtonClick handles the choice.
                showActionSheet();

            }
        });

    }


    /**
     * Swaps VideoDescription into the parent container. getParentFragment() must be a
     * BaseContainerFragment, or the cast throws ClassCastException.
     */
    @Override
    public void onClick(View view) {
        ((BaseContainerFragment)getParentFragment()).replaceFragment(new VideoDescription(), true);
    }
    public void showActionSheet() {

        FragmentManager fm = getFragmentManager();

        // Button order matters: index 0 is the credits problem and index 1 the other problems,
        // matching onOtherButtonClick.
        ActionSheet.createBuilder(getActivity(), fm)
                .setCancelButtonTitle(getString(R.string.Cancel))
                .setOtherButtonTitles(getString(R.string.Problemsgettingcredits), getString(R.string.OtherProblems))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }
    /**
     * Cancel and outside-touch dismissal need no action.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Any index other than 0 or 1 is ignored.
        if(index==0){
            startActivity(new Intent(getActivity(),ProblemsCredits.class));
        }else if (index==1){
            startActivity(new Intent(getActivity(),ProblemsOther.class));
        }
    }
}
