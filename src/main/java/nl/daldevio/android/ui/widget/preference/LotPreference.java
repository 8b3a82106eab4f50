/*
 * Preference whose row can be styled from XML: title and summary colors, title typeface style,
 * icon tint, and a flat layout that puts the summary on the title's line. The two-argument
 * constructor reads these attributes. onCreateView applies whichever ones are set to each new row
 * view, and -1 marks a value as unset.
 */
package nl.daldevio.android.ui.widget.preference;

import nl.daldevio.android.lite.plus.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class LotPreference extends Preference {

  private int summaryColor = -1;
  private int textColor = -1;
  private int textStyle = -1;
  private boolean flatStyle = false;
  private int iconTint = -1;

  /**
   * This constructor and the three-argument one read no attributes, so every style stays unset.
   */
  public LotPreference(Context context) {
    super(context);
  }

  public LotPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lotStyle);

    textColor = a.getInt(R.styleable.lotStyle_textColor, -1);
    summaryColor = a.getInt(R.styleable.lotStyle_summaryColor, -1);
    // Accepted values are "bold", "italic", "normal", or any string that contains both "bold" and
    // "italic". Anything else leaves the style unset.
    String textStyleString = a.getString(R.styleable.lotStyle_textStyle);
    flatStyle = a.getBoolean(R.styleable.lotStyle_flatStyle, false);
    iconTint = a.getInt(R.styleable.lotStyle_iconTint, -1);

    if (textStyleString != null) {

      // A value such as "bold|italic" matches none of the exact checks below, so BOLD_ITALIC stays
      // set.
      if (textStyleString.contains("bold") && textStyleString.contains("italic")) {
        textStyle = Typeface.BOLD_ITALIC;
      }

      if (textStyleString.equals("bold")) {
        textStyle = Typeface.BOLD;
      } else if (textStyleString.equals("italic")) {
        textStyle = Typeface.ITALIC;
      } else if (textStyleString.equals("normal")) {
        textStyle = Typeface.NORMAL;
      }
    }
    a.recycle();
  }

  public LotPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }


  /**
   * The tint is read in onCreateView, so it only affects row views created after this call.
   */
  public void setIconTint(int color){
    iconTint = color;
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    View view = super.onCreateView(parent);

    TextView title = (TextView) view.findViewById(android.R.id.title);
    TextView summary = (TextView) view.findViewById(android.R.id.summary);
    ImageView icon = (ImageView) view.findViewById(android.R.id.icon);

    if (textColor != -1) {
      title.setTextColor(textColor);
    }

    if (summaryColor != -1) {
      summary.setTextColor(summaryColor);
    }

    if (textStyle != -1) {
      title.setTypeface(null, textStyle);
    }

    if (flatStyle) {
      new SummaryAligner().alignSummaryRight(view, getContext());
    }

    if(iconTint != -1){
      icon.setColorFilter(iconTint);
    }

    return view;
  }
}
