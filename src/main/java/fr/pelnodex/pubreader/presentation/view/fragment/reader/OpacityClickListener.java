/*
 * Toggles the opacity chooser beside the panel's opacity button. Opening it registers a new
 * OpacityDataListener with the controller and asks the controller for the current opacity. It then
 * seeds the seek bar from the panel's last stored value and attaches an OpacitySeekBarListener to
 * send changes back.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.samirediteur.isamir.R;

final class OpacityClickListener implements View.OnClickListener {

    final DrawingOptionsPanel owner;

    OpacityClickListener(DrawingOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.popupView == null) {
            LayoutInflater inflater = LayoutInflater.from(owner.context);
            View popupView = inflater.inflate(R.layout.graphical_opacity_chooser, null, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.LEFT_OF, owner.opacityButton.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, owner.opacityButton.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, owner.opacityButton.getId());
            popupView.setLayoutParams(params);

            SeekBar seekBar = (SeekBar) popupView.findViewById(R.id.drawing_opacity_seekbar);
            // The data listener is registered before requestOpacity so that an answer to the
            // request can reach this seek bar.
            owner.controller.setOpacityListener(owner.new OpacityDataListener(seekBar));
            owner.controller.requestOpacity();
            seekBar.setProgress(owner.opacity);
            // The change listener is attached after the seed, so seeding alone does not send an
            // alpha to the controller.
            seekBar.setOnSeekBarChangeListener(new OpacitySeekBarListener(this));
            owner.popupView = popupView;
            owner.container.addView(popupView);
        } else {
            owner.hidePopup();
        }
    }

}
