/*
 * Draws map clusters and single markers for two kinds of items: user feedback markers and cycle
 * report items. The constructor prepares one icon generator from a layout. onBeforeClusterRendered
 * splits a cluster's items by kind, writes a count per kind into the popup snippet, picks a
 * background by which kinds are present and stamps the total on the icon.
 * onBeforeClusterItemRendered gives each single item a fixed drawable and its own title and
 * snippet. shouldRenderAsCluster decides which of these two paths a group takes.
 */
package ch.dorlevan.nxdroid.app.ui.map.cluster;

import android.content.Context;

import ch.dorlevan.nxdroid.app.SectionActivity;

import com.google.android.gms.maps.model.MarkerOptions;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ClusterRenderer
    extends com.google.maps.android.clustering.view.DefaultClusterRenderer {
  // ------------------------------------------- Attributes
  // ------------------------------------------
  private Context context;

  /**
   * One generator serves every cluster icon, so each call to onBeforeClusterRendered that changes
   * its background leaves that background in place for later calls.
   */
  private com.google.maps.android.ui.IconGenerator iconGenerator;

  // --------------------------------------- Constructors
  // ----------------------------------------
  public ClusterRenderer(final Context context, com.google.android.gms.maps.GoogleMap googleMap,
      com.google.maps.android.clustering.ClusterManager clusterManager) {
    super(context, googleMap, clusterManager);

    this.context = context;

    this.iconGenerator = new com.google.maps.android.ui.IconGenerator(this.context);
    // The context must be a SectionActivity, or this cast throws ClassCastException; its inflater
    // supplies the cluster_layout view that every generated icon is drawn from.
    iconGenerator.setContentView(((SectionActivity) this.context).getLayoutInflater().inflate(R.layout.cluster_layout, null));
  }

  // --------------------------------------- Methods
  // -------------------------------------------
  @SuppressWarnings("unchecked")
  @Override
  protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster cluster, MarkerOptions markerOptions) {
    boolean isFeedbackCluster = false;
    boolean isTestEventCluster = false;

    // use cluster content to determine title/snippet for popup and icon
    List<UserFeedbackMarker> feedbackItems = new ArrayList<UserFeedbackMarker>();
    List<CycleReportItem> testEventItems = new ArrayList<CycleReportItem>();
    String title = context.getString(R.string.multiple_events);
    StringBuilder snippet = new StringBuilder();

    for (com.google.maps.android.clustering.ClusterItem currentItem
        : (Collection<com.google.maps.android.clustering.ClusterItem>) cluster.getItems()) {
      // Items of any other type land in neither list, so they count toward neither the snippet nor
      // the number on the icon.
      if (currentItem instanceof UserFeedbackMarker) {
        feedbackItems.add((UserFeedbackMarker) currentItem);
      } else if (currentItem instanceof CycleReportItem) {
        testEventItems.add((CycleReportItem) currentItem);
      }
    }

    // determine snippet
    if (feedbackItems.size() > 0) {
      isFeedbackCluster = true;

      if (snippet.length() > 0) {
        snippet.append("\n");
      }
      snippet.append(String.format(this.context.getString(R.string.feedback_events_format), feedbackItems.size()));
    }

    if (testEventItems.size() > 0) {
      isTestEventCluster = true;

      if (snippet.length() > 0) {
        snippet.append("\n");
      }
      snippet.append(String.format(this.context.getString(R.string.test_events_format), testEventItems.size()));
    }

    // assign icon according to content
    if (isTestEventCluster && isFeedbackCluster) {
      // Both kinds present selects the combined background; with neither kind, no branch runs and
      // the background set by an earlier call stays.
      iconGenerator.setBackground(context.getResources().getDrawable(R.drawable.cluster_2_tf));
    } else if (isFeedbackCluster) {
      iconGenerator.setBackground(context.getResources().getDrawable(R.drawable.map_feedback));
    } else if (isTestEventCluster) {
      iconGenerator.setBackground(context.getResources().getDrawable(R.drawable.cluster_1_t));
    }

    // The label counts only the two sorted kinds: 3 feedback plus 120 test events gives 123, shown
    // as "99+", while 4 plus 1 shows "5".
    int numEvents = feedbackItems.size() + testEventItems.size();
    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(
        iconGenerator.makeIcon(numEvents > 99 ? "99+" : String.valueOf(numEvents))));

    markerOptions.snippet(snippet.toString()).title(title);
  }

  @Override
  protected void onBeforeClusterItemRendered(com.google.maps.android.clustering.ClusterItem item, MarkerOptions markerOptions) {
    // A single feedback marker shows its date-time as the title and its own title text as the
    // snippet, whereas a cycle item uses getTitle for the title and getSnippet for the snippet.
    if (item instanceof UserFeedbackMarker) {
      UserFeedbackMarker feedbackMarker = (UserFeedbackMarker) item;
      markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_feedback));
      // Concatenating with "" turns a null title into the text "null".
      markerOptions.snippet(feedbackMarker.title + "");
      markerOptions.title(feedbackMarker.getDateTime());
    } else if (item instanceof CycleReportItem) {
      CycleReportItem node = (CycleReportItem) item;
      markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_event));
      markerOptions.snippet(node.getSnippet());
      markerOptions.title(node.getTitle());
    }
  }

  @Override
  protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster cluster) {
    // Clustering happens only when getSize() is above 1; otherwise each item is drawn on its own.
    return cluster.getSize() > 1;
  }
}
