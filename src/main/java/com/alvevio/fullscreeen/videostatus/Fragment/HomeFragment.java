/*
 * Shows an endlessly paged two-column grid of videos fetched from a server, with full-width ad
 * cells mixed in. onCreateView builds the grid through setAdapter, which asks LoadAPI for page 1.
 * Each response is parsed, gets ad markers inserted, is appended to arrayListTemp, and is
 * announced to the inner VideoMainListAdapter. When the adapter binds the third-to-last row it
 * fires the bottom-reached listener, which bumps page and loads the next one until the server
 * answers with nextPageToken 0. Tapping a video opens VideoPlayerActivity with that video's URL
 * and title.
 */
package com.alvevio.fullscreeen.videostatus.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alvevio.fullscreeen.videostatus.Activity.VideoPlayerActivity;
import com.alvevio.fullscreeen.videostatus.Model.ModelData;
import com.alvevio.fullscreeen.videostatus.R;
import com.alvevio.fullscreeen.videostatus.Util.AppSingleton;
import com.alvevio.fullscreeen.videostatus.Util.OnBottomReachedListener;
import com.alvevio.fullscreeen.videostatus.Util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {

    View root;
    RecyclerView recycleView;
    Context ctx;
    GridLayoutManager mLayoutManager;
    VideoMainListAdapter videoListAdapter;
    /**
     * Set once the server reports no further pages; after that, reaching the bottom requests
     * nothing more. onCreateView resets it.
     */
    boolean flagFinishData = false;
    /**
     * Loader shown by the latest LoadAPI call; the success, parse-failure and error paths all stop
     * it.
     */
    public Dialog progressDialog = null;
    /**
     * The single backing list, which the adapter keeps as its items. LoadAPI only ever appends to
     * it, so rows already shown never shift position.
     */
    ArrayList<ModelData> arrayListTemp;
    String url = "";
    /**
     * Next page to request, counting from 1; only the bottom-reached listener increases it.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_home, container, false);
        ctx = getActivity();
        // Reset so that a recreated view starts again from page 1 with paging enabled.
        flagFinishData = false;
        page = 1;
        recycleView = root.findViewById(R.id.recycleView);

        LinearLayout bannerContainer = root.findViewById(R.id.llBanner);
        Utils.bannerAds(bannerContainer, ctx);

        // When Utils.arrayList exists but is empty, a toast is shown and null is returned, so no
        // view and no grid are created. A null Utils.arrayList still goes on to build the grid.
        if (Utils.arrayList != null && Utils.arrayList.size() <= 0) {
            Toast.makeText(ctx, "Internet not Working", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            setAdapter();
        }
        return root;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*get app name on toolbar*/
        getActivity().setTitle(ctx.getResources().getString(R.string.app_name));
    }

    public void setAdapter() {
        recycleView.setHasFixedSize(true);
        recycleView.setItemAnimator(new DefaultItemAnimator());

        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Videos take one of the two columns and ad cells span both, so each ad sits on its own
        // full-width row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (videoListAdapter.getItemViewType(position)) {
                    case 0: // video item
                        return 1;
                    case 2: // ad
                        return 2;
                }
                return -1;
            }
        });

        // A fresh list each time the grid is built, so items from an earlier view are not carried
        // over.
        arrayListTemp = new ArrayList<>();
        videoListAdapter = new VideoMainListAdapter(ctx, arrayListTemp);
        recycleView.setAdapter(videoListAdapter);
        recycleView.setLayoutManager(mLayoutManager);
        /*get main items*/
        LoadAPI(page);

        // Installed in the same main-thread pass that queued the first request. It is therefore in
        // place before any response can add rows and trigger onBindViewHolder's call to it.
        videoListAdapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                if (flagFinishData) {
                    return;
                }
                // The page bump and request are posted to the UI thread rather than run inside the
                // bind pass. The size check skips paging until at least one item has arrived.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (arrayListTemp.size() > 0) {
                            page = page + 1;
                            Log.e("page", page + "");
                            LoadAPI(page);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts type=latest and page=<n> as form parameters and shows a loader. On success it appends
     * that page's videos plus ad markers to the grid. When offline it only shows a toast and
     * queues nothing.
     */
    public void LoadAPI(final int page) {
        if (Utils.isOnline(ctx)) {
            progressDialog = Utils.startLoader(ctx);
            url = "http://clipserver.example/key_file_android/mother_board.php";
            final StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String strResp) {
                            Utils.stopLoader(progressDialog);
                            if (strResp == null || strResp == "") {
                                return;
                            }
                            try {
                                ArrayList<ModelData> dataArrayList = new ArrayList<>();
                                ArrayList<ModelData> pageItems = new ArrayList<>();
                                JSONObject jsonObjRes = new JSONObject(strResp);
                                JSONArray jArry = jsonObjRes.getJSONArray("items");
                                // getString throws when the key is absent, which lands in the
                                // catch below with no items added for this page.
                                String nextPageToken = jsonObjRes.getString("nextPageToken");
                                // The server marks the last page with the string 0; the items in
                                // that same response are still added below.
                                if (nextPageToken.equals("0")) {
                                    flagFinishData = true;
                                }

                                if (jArry != null && jArry.length() > 0) {
                                    for (int i = 0; i < jArry.length(); i++) {
                                        JSONObject jObj = jArry.getJSONObject(i);
                                        ModelData modelVideoData = new ModelData();
                                        modelVideoData.video_title = jObj.getString("title");
                                        modelVideoData.video_url = jObj.getString("video_url");
                                        modelVideoData.image_url = jObj.getString("video_thumb");
                                        modelVideoData.IsAd = false;
                                        dataArrayList.add(modelVideoData);
                                    }
                                    // One ad marker object, with only IsAd set, is reused for both
                                    // ad slots on the page.
                                    ModelData modelData = new ModelData();
                                    modelData.IsAd = true;

                                    pageItems.addAll(dataArrayList);
                                    // Ads go after the 10th video and, counting the first ad, at
                                    // index 21, i.e. after the 20th video. With 25 videos,
                                    // inserting at 10 makes 26 entries, then inserting at 21 makes
                                    // 27. With exactly 10 videos only the first ad is added, at
                                    // the end; fewer than 10 get none.
                                    if (pageItems.size() >= 10) {
                                        pageItems.add(10, modelData);
                                    }
                                    if (pageItems.size() >= 21) {
                                        pageItems.add(21, modelData);
                                    }

                                    arrayListTemp.addAll(pageItems);
                                    // The range starts at the old list length. E.g. 27 rows
                                    // already shown plus a 27-row page gives a start of 27 and a
                                    // count of 27.
                                    videoListAdapter.notifyItemRangeInserted(arrayListTemp.size() - pageItems.size(), pageItems.size());
                                }
                                Utils.stopLoader(progressDialog);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.stopLoader(progressDialog);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.stopLoader(progressDialog);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // No extra headers are sent with the request.
                    return new HashMap<>();
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "latest");
                    // Uses the page argument captured when the request was built, not the field,
                    // so each request keeps its own number.
                    params.put("page", "" + page);
                    return params;
                }
            };
            // Queued on the shared AppSingleton queue with the tag AsyncCallShowAppList. The
            // response listeners run later, on the main thread.
            AppSingleton.getInstance(getActivity()).addToRequestQueue(strRequest, "AsyncCallShowAppList");
        } else {
            Utils.showToast("Please Connect to Internet.");
        }
    }

    /***************************
     * List Adapter
     **************************/

    public class VideoMainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Must be set before any row is bound, because onBindViewHolder calls it without a null
         * check.
         */
        OnBottomReachedListener onBottomReachedListener;
        private List<ModelData> items;
        private Context context;

        /**
         * Keeps the caller's list itself, so the fragment's appends to arrayListTemp show up here
         * once notified.
         */
        public VideoMainListAdapter(Context ctx, List<ModelData> items) {
            this.items = items;
            this.context = ctx;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // These type codes match getItemViewType: 2 builds an ad cell and 0 builds a video
            // cell.
            switch (viewType) {
                case 2: // ad
                    View viewTwoInOne = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_two_in_one_cell, parent, false);
                    return new AdViewHolder(viewTwoInOne);

                case 0: // video item
                    View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_list, parent, false);
                    return new VideoMainListAdapter.MyViewHolder(layoutView);

            }
            return null;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: // video item
                    final MyViewHolder myViewHolder = ((MyViewHolder) holder);
                    myViewHolder.tvTitle.setText(items.get(position).video_title);
                    // Either Glide callback hides the cell's progress bar. Both return false, so
                    // Glide still puts the image into the view or handles the failure itself.
                    Glide.with(context)
                            .load(items.get(position).image_url)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    myViewHolder.progressBar.setVisibility(View.GONE);
                                    return false;
                                }


                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    myViewHolder.progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(myViewHolder.imgThumb);

                    // The listener captures the bind position, so it opens whatever item sat at
                    // that position when the row was bound.
                    myViewHolder.card_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.animationPopUp(view);
                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                            intent.putExtra("videoPath", items.get(position).video_url);
                            intent.putExtra("videoName", items.get(position).video_title);
                            context.startActivity(intent);

                        }
                    });

                    // Each video card is sized from the full display: height is display height /
                    // 2.2, truncated, and width is half the display width. E.g. 1080x1920 gives
                    // 540 wide and 872 high.
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int display_width = display.getWidth();
                    int display_height = display.getHeight();
                    int heightImg = (int) (display_height / 2.2);

                    myViewHolder.card_view.getLayoutParams().height = heightImg;
                    myViewHolder.card_view.getLayoutParams().width = display_width / 2;
                    break;

                case 2: // ad
                    AdViewHolder adviewHolder = ((AdViewHolder) holder);
                    // Utils.showNativeFb fills the cell's linearNative container on every bind of
                    // an ad row.
                    Utils.showNativeFb(context, adviewHolder.linearNative);
                    break;
            }

            // Binding the third-to-last row starts the next page load, e.g. with 27 rows, binding
            // position 24 triggers it. A list of a single item never triggers it.
            if (items.size() > 1 && position == items.size() - 3) {
                onBottomReachedListener.onBottomReached(position);
            }

        }

        public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
            this.onBottomReachedListener = onBottomReachedListener;
        }

        /**
         * Appends a batch and notifies from the old end. The fragment's paging path does not call
         * this; it appends to arrayListTemp directly.
         */
        public void addItemMore(ArrayList<ModelData> lst) {
            int sizeInit = items.size();
            items.addAll(lst);
            notifyItemRangeChanged(sizeInit, items.size());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Ad markers get type 2 and everything else gets 0; the span lookup and
            // onCreateViewHolder both rely on these two codes.
            if (items.get(position).IsAd) {
                return 2;
            } else {
                return 0;
            }
        }

        /**
         * Holds the views of one video cell, looked up once when the cell is inflated.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            CardView card_view;
            TextView tvTitle;
            ImageView imgThumb;
            ProgressBar progressBar;

            MyViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                card_view = itemView.findViewById(R.id.card_view);
                imgThumb = itemView.findViewById(R.id.imgThumb);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }

        /**
         * Holds the container that the native ad is placed into for an ad row.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout linearNative;

            public AdViewHolder(@NonNull View itemView) {
                super(itemView);
                linearNative = itemView.findViewById(R.id.linearNative);
            }
        }


    }
}
