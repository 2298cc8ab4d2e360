/*
 * Binds one offer row per title for the offer list. getView reuses or inflates an offerwallrow
 * view and caches its child views in a ViewHolder tag. It then fills the logo, action text, payout
 * and title from the lists at the same position. getCount follows titles, so the photo, action and
 * payout lists must be at least as long, or get throws IndexOutOfBoundsException.
 */
package proxima.easymoney.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class NewOfferwallAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> titles;
    private ArrayList<String> offerids;
    private ArrayList<String> links;
    private ArrayList<String> photourls;
    private ArrayList<String> actions;
    private ArrayList<String> payouts;

    /**
     * Each list is stored as given, and titles is also handed to the ArrayAdapter base as its item
     * list.
     */
    public NewOfferwallAdapter(Context context, int resource, ArrayList<String> titles, ArrayList<String> offerids, ArrayList<String> links, ArrayList<String> photourls, ArrayList<String> actions, ArrayList<String> payouts) {
        super(context, resource, titles);

        this.titles = titles;
        this.offerids = offerids;
        this.links = links;
        this.context = context;
        this.photourls = photourls;
        this.actions = actions;
        this.payouts = payouts;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child lookups are done once and cached in the tag. Recycled rows skip these lookups.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.offerwallrow, null);
            holder = new ViewHolder();

            holder.amount = (TextView)convertView.findViewById(R.id.amount);
            holder.pending = (TextView)convertView.findViewById(R.id.pending);
            holder.logo = (ImageView)convertView.findViewById(R.id.imageView1);
            holder.payout = (TextView)convertView.findViewById(R.id.payoutvalue);


            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Spaces become %20 so the string works as a URL, for example "a b.png" becomes
        // "a%20b.png".
        String photo = photourls.get(position).replace(" ","%20");

        // Strings of 10 characters or fewer count as no image, and the logo view then drops any
        // earlier row's image and shows the logoo drawable.
        if(photo != null && photo.length() > 10) {
            if(holder.logo != null) {
                Picasso.get().load(photo).error(R.drawable.logoo).into(holder.logo);
            }
        } else if(holder.logo != null) {
            Picasso.get().cancelRequest(holder.logo);
            holder.logo.setImageResource(R.drawable.logoo);
        }

        holder.pending.setText(actions.get(position));

        // The payout gets a leading plus sign, so "50" shows as "+50".
        holder.payout.setText("+"+payouts.get(position));


        holder.amount.setText(titles.get(position));

        return convertView;
    }

    /**
     * The row count comes from titles alone, so the other lists are only read at positions below
     * this count.
     */
    public int getCount() {
        return titles.size();
    }

    /**
     * Holds the child views that getView fills; they are looked up once per inflated row and
     * reached again through the view's tag.
     */
    private static class ViewHolder{
        LinearLayout phoneView;

        TextView time;
        TextView amount;
        TextView pending;

        TextView payout;

        ImageView logo;

        int position;
    }

    /**
     * Downloads one bitmap on a background thread and sets it on the view given at construction. A
     * failed download returns null, which clears the image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bmp = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
