/*
 * Binds one payout history row per entry in times. getView inflates or reuses a payoutsrow view,
 * then writes the formatted amount with any secondary text, a logo, and the time with a status
 * word. Every list is read at the row position except currencies, whose first entry sets the
 * symbol for all rows. So the amounts, statuses, logos and secondary lists must be at least as
 * long as times, and currencies must not be empty.
 */
package proxima.easymoney.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PayoutsAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> times;
    private ArrayList<String> amounts;
    private ArrayList<String> pendings;
    private ArrayList<String> statuses;
    private ArrayList<String> currencies;
    private ArrayList<String> emails;
    private ArrayList<String> logos;
    private ArrayList<String> secondary;

    /**
     * Each list is stored as given, and times is also the base adapter's item list.
     */
    public PayoutsAdapter(Context context, int resource, ArrayList<String> times, ArrayList<String> amounts, ArrayList<String> pendings, ArrayList<String> statuses, ArrayList<String> currencies, ArrayList<String> emails, ArrayList<String> logos, ArrayList<String> secondary) {
        super(context, resource, times);

        this.times = times;
        this.amounts = amounts;
        this.pendings = pendings;
        this.context = context;
        this.statuses = statuses;
        this.currencies = currencies;
        this.emails = emails;
        this.logos = logos;
        this.secondary = secondary;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A new row is inflated and its child lookups are cached in the tag only when there is no
        // recycled view to reuse.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.payoutsrow, null);
            holder = new ViewHolder();

            holder.amount = (TextView)convertView.findViewById(R.id.amount);
            holder.pending = (TextView)convertView.findViewById(R.id.pending);

            holder.statusimage = (ImageView) convertView.findViewById(R.id.imageView1);


            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // NOVALUEPAYPAL acts as a template: every "$" in it is replaced, not just the first, by
        // the amount with its currency sign.
        final String valuePayout = context.getString(R.string.NOVALUEPAYPAL);
        String finalvalues;

        // Only the first currency entry is checked, with case ignored. With amount "5", GBP gives
        // £5, EUR gives 5€, and any other code gives $5.
        if(currencies.get(0).equalsIgnoreCase("GBP")){
            finalvalues = valuePayout.replace("$","£"+amounts.get(position));
        }else if(currencies.get(0).equalsIgnoreCase("EUR")){
            finalvalues = valuePayout.replace("$",amounts.get(position)+"€");
        }else{
            finalvalues = valuePayout.replace("$","$"+amounts.get(position));
        }

        // An empty secondary value shows the amount alone; otherwise the value is appended after "
        // - ", as in "£5 - x".
        if(secondary.get(position).equalsIgnoreCase("")) {
            holder.amount.setText(finalvalues);
        }else{
            holder.amount.setText(finalvalues+" - "+secondary.get(position));
        }


        String logo = logos.get(position);

        // Logo strings of 10 characters or fewer count as absent, and the image view then drops
        // any earlier row's logo and shows the checkinnew drawable.
        if(logo != null && logo.length() > 10) {
            if(holder.statusimage != null) {
                Picasso.get().load(logo).transform(new RoundedCornersTransformation(10, 0)).error(R.drawable.checkinnew).into(holder.statusimage);
            }
        } else if(holder.statusimage != null) {
            Picasso.get().cancelRequest(holder.statusimage);
            holder.statusimage.setImageResource(R.drawable.checkinnew);
        }

        // The status code maps "0" to Pending, "1" to Paid and "2" to the INREVIEW string; any
        // other value keeps the Paid default.
        String status = context.getString(R.string.Paid);
        if(statuses.get(position).equalsIgnoreCase("0")){
            status = context.getString(R.string.Pending);
        }else if(statuses.get(position).equalsIgnoreCase("1")){
            status = context.getString(R.string.Paid);
        }else if(statuses.get(position).equalsIgnoreCase("2")){
            status = context.getString(R.string.INREVIEW);
        }

        // The second line joins the time and status with " - ", for example "<time> - Pending".
        holder.pending.setText(times.get(position)+" - "+status);


        return convertView;
    }

    /**
     * The row count follows times only.
     */
    public int getCount() {
        return times.size();
    }

    static class ViewHolder{
        LinearLayout phoneView;

        TextView time;
        TextView amount;
        TextView pending;

        ImageView statusimage;

        int position;
    }
}
