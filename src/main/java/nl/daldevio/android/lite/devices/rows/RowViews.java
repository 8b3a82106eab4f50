/*
 * Holds the views of one device row, so they are looked up once in DeviceRow.createViews and then
 * reused by each bindRow and updateRow call. The public fields are filled directly; each bind
 * hides every control first and stores a command in each control's tag.
 */
package nl.daldevio.android.lite.devices.rows;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import nl.daldevio.android.lite.ui.LiteDiscreteSeekBar;
import nl.daldevio.android.lite.ui.TintableImageButton;

public class RowViews {
    public View root;
    public AppCompatTextView title;
    public ImageView image;
    public NetworkImageView customImage;
    public FrameLayout container;
    public AppCompatButton onButton;
    public AppCompatButton offButton;
    public TintableImageButton leftButton;
    public TintableImageButton rightButton;
    public AppCompatButton openButton;
    public AppCompatButton closeButton;
    public TintableImageButton upButton;
    public TintableImageButton downButton;
    public TintableImageButton dayButton;
    public TintableImageButton nightButton;
    public LiteDiscreteSeekBar seekBar;
    public AppCompatButton favouriteButton;
    public AppCompatButton stopButton;
}
