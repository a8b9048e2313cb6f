/*
 * Connects OrderServiceActivity's navigation and order screen to its fields and click handler
 * through Butterknife. The constructor assigns each looked-up view to a field of the target, some
 * cast to TextView, ImageView or the AMap navigation widgets NextTurnTipView and DriveWayView. It
 * also attaches debounced listeners to twelve clickable views, all forwarding to target.onClick.
 * unbind must run at most once after construction: it nulls every field it set on the target,
 * removes all twelve listeners and releases the target, so the activity is no longer reachable
 * through this object.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.NextTurnTipView;
import com.welvevio.kqzcdriver.R;

/**
 * Holds the activity between construction and unbind and is null afterwards, which is how unbind
 * detects a repeated call.
 */
public class OrderServiceActivity_ViewBinding<T extends OrderServiceActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these twelve fields remembers a view that received a listener, so unbind can clear it
   * even when the target keeps no field for that view; only zoomSpanView, resumeNaviView and
   * baojingView also back target fields.
   */
  private View zoomSpanView;

  private View resumeNaviView;

  private View baojingView;

  private View orderCancelView;

  private View callServiceNoNaviView;

  private View callServiceNavi1View;

  private View callServiceNavi2View;

  private View startNaviView;

  private View callPassengerView;

  private View closeNavi1View;

  private View closeNavi2View;

  private View switchStateBtView;

  @UiThread
  public OrderServiceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Plain findRequiredView leaves the result typed as View for container fields.
    // findRequiredViewAsType is used where a specific widget class is needed and fails with the
    // field name if the view has a different class.
    target.infoView = Utils.findRequiredView(source, R.id.infoView, "field 'infoView'");
    target.alertAndCancel = Utils.findRequiredView(source, R.id.alertAndCancel, "field 'alertAndCancel'");
    target.alertMsg = Utils.findRequiredViewAsType(source, R.id.alertMsg, "field 'alertMsg'", TextView.class);
    target.distanceAndCharge = Utils.findRequiredView(source, R.id.distanceAndCharge, "field 'distanceAndCharge'");
    target.pathRetainDistanceName = Utils.findRequiredViewAsType(source, R.id.pathRetainDistanceName, "field 'pathRetainDistanceName'", TextView.class);
    target.pathRetainDistance = Utils.findRequiredViewAsType(source, R.id.pathRetainDistance, "field 'pathRetainDistance'", TextView.class);
    target.pathRetainDistanceUnit = Utils.findRequiredViewAsType(source, R.id.pathRetainDistanceUnit, "field 'pathRetainDistanceUnit'", TextView.class);
    target.chargeValue = Utils.findRequiredViewAsType(source, R.id.chargeValue, "field 'chargeValue'", TextView.class);
    target.chargeName = Utils.findRequiredViewAsType(source, R.id.chargeName, "field 'chargeName'", TextView.class);
    target.chargeUnit = Utils.findRequiredViewAsType(source, R.id.chargeUnit, "field 'chargeUnit'", TextView.class);
    target.naviAndService = Utils.findRequiredView(source, R.id.naviAndService, "field 'naviAndService'");
    target.naviInfoLarge = Utils.findRequiredView(source, R.id.naviInfoLarge, "field 'naviInfoLarge'");
    // NextTurnTipView comes from the AMap navigation SDK; the Large and Small groups each bind
    // their own icon, distance, alert and step-name views, so the layout must contain both groups.
    target.naviDirectionIconLarge = Utils.findRequiredViewAsType(source, R.id.naviDirectionIconLarge, "field 'naviDirectionIconLarge'", NextTurnTipView.class);
    target.curStepRetainDistanceLarge = Utils.findRequiredViewAsType(source, R.id.curStepRetainDistanceLarge, "field 'curStepRetainDistanceLarge'", TextView.class);
    target.curStepRetainDistanceAlertLarge = Utils.findRequiredViewAsType(source, R.id.curStepRetainDistanceAlertLarge, "field 'curStepRetainDistanceAlertLarge'", TextView.class);
    target.curStepNameLarge = Utils.findRequiredViewAsType(source, R.id.curStepNameLarge, "field 'curStepNameLarge'", TextView.class);
    target.naviInfoSmall = Utils.findRequiredView(source, R.id.naviInfoSmall, "field 'naviInfoSmall'");
    target.naviDirectionIconSmall = Utils.findRequiredViewAsType(source, R.id.naviDirectionIconSmall, "field 'naviDirectionIconSmall'", NextTurnTipView.class);
    target.curStepRetainDistanceSmall = Utils.findRequiredViewAsType(source, R.id.curStepRetainDistanceSmall, "field 'curStepRetainDistanceSmall'", TextView.class);
    target.curStepRetainDistanceAlertSmall = Utils.findRequiredViewAsType(source, R.id.curStepRetainDistanceAlertSmall, "field 'curStepRetainDistanceAlertSmall'", TextView.class);
    target.curStepNameSmall = Utils.findRequiredViewAsType(source, R.id.curStepNameSmall, "field 'curStepNameSmall'", TextView.class);
    target.crossImageAndDriverWayView = Utils.findRequiredView(source, R.id.crossImageAndDriverWayView, "field 'crossImageAndDriverWayView'");
    target.crossImage = Utils.findRequiredViewAsType(source, R.id.crossImage, "field 'crossImage'", ImageView.class);
    // Two separate DriveWayView instances are bound, driverWayViewCross and driveWayView; the
    // second comes from id driverWayView, whose spelling differs from its field name, so renaming
    // one does not rename the other.
    target.driverWayViewCross = Utils.findRequiredViewAsType(source, R.id.driverWayViewCross, "field 'driverWayViewCross'", DriveWayView.class);
    target.driveWayView = Utils.findRequiredViewAsType(source, R.id.driverWayView, "field 'driveWayView'", DriveWayView.class);
    target.curStepAlertLarge = Utils.findRequiredViewAsType(source, R.id.curStepAlertLarge, "field 'curStepAlertLarge'", TextView.class);
    target.curStepAlertSmall = Utils.findRequiredViewAsType(source, R.id.curStepAlertSmall, "field 'curStepAlertSmall'", TextView.class);
    target.endAddressAlert = Utils.findRequiredViewAsType(source, R.id.endAddressAlert, "field 'endAddressAlert'", TextView.class);
    // For zoomSpan, resumeNavi and baojing the same view both fills a target field and gets a
    // click listener, so the description string names both the field and the method for the
    // failure message.
    view = Utils.findRequiredView(source, R.id.zoomSpan, "field 'zoomSpan' and method 'onClick'");
    target.zoomSpan = view;
    zoomSpanView = view;
    // Every listener calls the single onClick, which has to branch on v's id;
    // DebouncingOnClickListener drops a click that arrives before the previous debounced click has
    // been re-enabled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.resumeNavi, "field 'resumeNavi' and method 'onClick'");
    target.resumeNavi = view;
    resumeNaviView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.baojing, "field 'baojing' and method 'onClick'");
    target.baojing = view;
    baojingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on the views are bound only for clicks: the target gets no field for them, and
    // they are reachable only through the private fields of this binding.
    view = Utils.findRequiredView(source, R.id.orderCancel, "method 'onClick'");
    orderCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.callServiceNoNavi, "method 'onClick'");
    callServiceNoNaviView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.callServiceNavi1, "method 'onClick'");
    callServiceNavi1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.callServiceNavi2, "method 'onClick'");
    callServiceNavi2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.startNavi, "method 'onClick'");
    startNaviView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.callPassenger, "method 'onClick'");
    callPassengerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.closeNavi1, "method 'onClick'");
    closeNavi1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.closeNavi2, "method 'onClick'");
    closeNavi2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchStateBt, "method 'onClick'");
    switchStateBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time finds target null and throws, instead of calling
    // setOnClickListener on view fields already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls each field the constructor assigned on the target, including the three clickable ones
    // at the end, so the activity holds no stale view references after its views are torn down.
    target.infoView = null;
    target.alertAndCancel = null;
    target.alertMsg = null;
    target.distanceAndCharge = null;
    target.pathRetainDistanceName = null;
    target.pathRetainDistance = null;
    target.pathRetainDistanceUnit = null;
    target.chargeValue = null;
    target.chargeName = null;
    target.chargeUnit = null;
    target.naviAndService = null;
    target.naviInfoLarge = null;
    target.naviDirectionIconLarge = null;
    target.curStepRetainDistanceLarge = null;
    target.curStepRetainDistanceAlertLarge = null;
    target.curStepNameLarge = null;
    target.naviInfoSmall = null;
    target.naviDirectionIconSmall = null;
    target.curStepRetainDistanceSmall = null;
    target.curStepRetainDistanceAlertSmall = null;
    target.curStepNameSmall = null;
    target.crossImageAndDriverWayView = null;
    target.crossImage = null;
    target.driverWayViewCross = null;
    target.driveWayView = null;
    target.curStepAlertLarge = null;
    target.curStepAlertSmall = null;
    target.endAddressAlert = null;
    target.zoomSpan = null;
    target.resumeNavi = null;
    target.baojing = null;

    // Listeners are removed because each anonymous listener captures target; leaving them on the
    // views would keep the activity reachable from the view hierarchy.
    zoomSpanView.setOnClickListener(null);
    zoomSpanView = null;
    resumeNaviView.setOnClickListener(null);
    resumeNaviView = null;
    baojingView.setOnClickListener(null);
    baojingView = null;
    orderCancelView.setOnClickListener(null);
    orderCancelView = null;
    callServiceNoNaviView.setOnClickListener(null);
    callServiceNoNaviView = null;
    callServiceNavi1View.setOnClickListener(null);
    callServiceNavi1View = null;
    callServiceNavi2View.setOnClickListener(null);
    callServiceNavi2View = null;
    startNaviView.setOnClickListener(null);
    startNaviView = null;
    callPassengerView.setOnClickListener(null);
    callPassengerView = null;
    closeNavi1View.setOnClickListener(null);
    closeNavi1View = null;
    closeNavi2View.setOnClickListener(null);
    closeNavi2View = null;
    switchStateBtView.setOnClickListener(null);
    switchStateBtView = null;

    // Clearing target last marks the binding as spent for the check at the top of unbind.
    this.target = null;
  }
}
