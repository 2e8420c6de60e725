/*
 * Feeds a navigation-menu RecyclerView. Position 0 is a header with a name, email and avatar, and
 * each later position maps to titles[position - 1] and icons[position - 1]. getItemViewType marks
 * the header as type 0 and menu rows as type 1. onCreateViewHolder inflates the matching layout,
 * MenuViewHolder looks up only that layout's views, and onBindViewHolder fills them and attaches
 * click handling. The constructor starts loading one interstitial that several menu items share,
 * and clicks are routed by adapter position to app screens, a share chooser, store pages or a
 * policy URL.
 */
package com.ixlatra.welshindonesiantranslator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /**
     * titles and icons are parallel arrays read with the same index, so icons needs an entry for
     * every title index bound outside the divider positions.
     */
    private String[] titles;
    private int[] icons;
    private String headerName;
    private String headerEmail;
    private int headerImage;
    private Context context;
    InterstitialAd mInterstitialAd;

    public MenuAdapter(Context context, String[] titles, int[] icons, String headerName, String headerEmail, int resourceId) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.headerName = headerName;
        this.headerEmail = headerEmail;
        this.headerImage = resourceId;

        // Loading starts as soon as the adapter is built, before any tap. No AdListener is
        // attached until case 1, 2 or 5 runs, so a load that completes earlier triggers no
        // callback.
        MobileAds.initialize(context, context.getResources().getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);


    }

    private boolean isHeader(int position) {
        return position == 0 ? true : false;
    }

    @Override
    public int getItemCount() {
        // One row more than there are titles, for the header. For example, 11 titles give 12 rows
        // at positions 0 to 11.
        return titles.length + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Only these two types exist, and onCreateViewHolder and MenuViewHolder branch on the same
        // two numbers.
        if (isHeader(position))
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, final int position) {
        if (holder.viewType == 1) {
            // divide only for position 10 and 6
            if (position == 10 || position == 6) {
                // Divider rows hide the title and icon and show the divider layout, so the titles
                // and icons at indexes 5 and 9 are never displayed. A recycled holder may come
                // from either kind of row, so both branches set all three visibilities.
                holder.titleText.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.GONE);
                holder.dividerLayout.setVisibility(View.VISIBLE);
            } else {
                // Subtracting one skips the header. For example, position 3 shows titles[2] and
                // icons[2].
                holder.titleText.setText(titles[position - 1]);
                holder.iconImage.setImageResource(icons[position - 1]);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.dividerLayout.setVisibility(View.GONE);
            }
            // The listener is attached to divider rows too, but positions 6 and 10 reach the
            // default case and do nothing. Each bind creates a new listener capturing that bind's
            // position, so a recycled holder reacts according to the row it now shows.
            holder.menuItemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent;
                    switch (position) {
                        case 1:
                            // Cases 1, 2 and 5 share this pattern. When isLoaded() returns true, show() is
                            // called and the screen opens from the listener's onAdClosed(), which also
                            // requests a new load. Otherwise a new load is requested here and the
                            // screen opens at once.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                intent = new Intent(context, FavoriteActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            // The listener is replaced on every tap. Its onAdClosed() always opens the
                            // screen of the most recently tapped item.
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                    Intent intent = new Intent(context, FavoriteActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }

                                // A failed load is ignored. On the next tap isLoaded() is false,
                                // so the screen opens directly and another load is requested.
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                }
                            });
                            break;
                        case 2:
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                intent = new Intent(context, HistoryActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                    Intent intent = new Intent(context, HistoryActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                }
                            });
                            break;
                        case 3:
                            // Cases 3 and 4 open their screens straight away and never touch the
                            // interstitial.
                            intent = new Intent(context, FlashCardActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            break;
                        case 4:
                            intent = new Intent(context, YourLessonsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            break;
                        case 5:
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                intent = new Intent(context, SettingActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                    Intent intent = new Intent(context, SettingActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                }
                            });
                            break;
                        case 7:
                            try {
                                // Builds a plain-text share message from the share_app_intro
                                // string plus a Play Store link made from this app's package name.
                                // Any exception while building or launching the chooser is caught,
                                // and the tap then does nothing.
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                                String shareString = "\n" + context.getResources().getString(R.string.share_app_intro) + "\n\n";
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareString + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n");
                                context.startActivity(Intent.createChooser(sendIntent, "Choose one"));
                            } catch (Exception e) {
                            }

                            break;
                        case 8:
                            try {
                                // The market: scheme is tried first. If no app handles it,
                                // ActivityNotFoundException leads to the same package id being
                                // opened as a Play Store web page.
                                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {

                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                            break;
                        case 9:
                            try {

                                // Searches the store for this publisher using the URL-encoded
                                // developer_id string. If no app handles market: links, the
                                // equivalent web search URL is opened instead.
                                Uri uri = Uri.parse("market://search?q=pub:" + Uri.encode(context.getResources().getString(R.string.developer_id)));
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(goToMarket);

                            } catch (ActivityNotFoundException e) {

                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + Uri.encode(context.getResources().getString(R.string.developer_id)))));
                            }
                            break;
                        case 11:

                            try {
                                // Opens the privacy policy URL from resources. If no app can view
                                // it, the exception is caught and the tap has no effect.
                                Uri uri = Uri.parse(context.getResources().getString(R.string.private_policy_url));
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        } else {
            // header set data
            holder.avatarImage.setImageResource(headerImage);
            holder.nameText.setText(headerName);
            holder.emailText.setText(headerEmail);
        }

    }


    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent for layout parameters but does not attach the view, because the
        // RecyclerView attaches it itself.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row, parent, false);

            MenuViewHolder vhItem = new MenuViewHolder(itemView, viewType); // Crea un nuevo objeto view holder que almacenará la vista del elemento

            return vhItem;
        } else if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            MenuViewHolder vhHeader = new MenuViewHolder(itemView, viewType); // Crea un nuevo objeto view holder que almacenará el encabezado en este caso no es necesario establecer listener

            return vhHeader;
        }
        // Reached only for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    /**
     * Holds the views of one of the two row layouts, and the fields belonging to the other layout
     * stay null. viewType records which set was filled so that onBindViewHolder reads only those
     * views.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        TextView titleText, nameText, emailText;
        ImageView iconImage, avatarImage;
        LinearLayout menuItemLayout;
        LinearLayout dividerLayout;

        public MenuViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                titleText = itemView.findViewById(R.id.menu_item_txt);
                iconImage = itemView.findViewById(R.id.menu_item_img);
                menuItemLayout = itemView.findViewById(R.id.ll_menu_item);
                dividerLayout = itemView.findViewById(R.id.ll_divider);
                this.viewType = 1;
            } else {
                nameText = itemView.findViewById(R.id.name);
                emailText = itemView.findViewById(R.id.email);
                avatarImage = itemView.findViewById(R.id.circleView);
                this.viewType = 0;
            }
        }
    }
}
