/*
 * Rearranges a preference row so the summary sits on the title's line. The summary is placed right
 * of the title, against the parent's right edge, with its text right-aligned and a 10 dp gap
 * before it.
 */
package nl.daldevio.android.ui.widget.preference;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.daldevio.android.ui.util.AppUtils;

public class SummaryAligner {

  public void alignSummaryRight(View view, Context context) {
    TextView title = (TextView) view.findViewById(android.R.id.title);
    TextView summary = (TextView) view.findViewById(android.R.id.summary);

    //Modify summary rules
    RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) summary.getLayoutParams();
    layoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParms.addRule(RelativeLayout.RIGHT_OF, title.getId());
    // Without removing BELOW, the summary would stay under the title.
    layoutParms.removeRule(RelativeLayout.BELOW);
    summary.setGravity(Gravity.RIGHT);
    layoutParms.leftMargin = (int) AppUtils.dpToPx(10, context);

    summary.setLayoutParams(layoutParms);
  }
}
