package com.fw.audio;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.pnkj.R;

import java.util.List;

/**
 * Rows of the voice list: the time and, in a bubble, the length. Voices from the device sit on
 * the left, the others on the right. A tap on the bubble plays the voice; a long press on the
 * rest of the row is left to the list.
 */
public class VoiceAdapter extends BaseAdapter {
	private Context context;
	/** The caller's own list, which it changes before notifyDataSetChanged. */
	private List<VoiceItem> list;
	private MediaPlayer mediaPlayer;

	public VoiceAdapter(Context context, List<VoiceItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		TextView time;
		TextView length;
		if (convertView == null) {
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding, padding, padding);
			time = new TextView(context);
			time.setTextColor(Color.GRAY);
			layout.addView(time, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			length = new TextView(context);
			length.setPadding(padding * 2, padding, padding * 2, padding);
			layout.addView(length, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			layout = (LinearLayout) convertView;
			time = (TextView) layout.getChildAt(0);
			length = (TextView) layout.getChildAt(1);
		}
		final VoiceItem voice = list.get(position);
		time.setText(voice.getCreateTime());
		length.setText(voice.getLength() + context.getString(R.string.second));
		if (voice.isFromDevice()) {
			layout.setGravity(Gravity.LEFT);
			length.setBackgroundColor(Color.LTGRAY);
			length.setTextColor(Color.BLACK);
		} else {
			layout.setGravity(Gravity.RIGHT);
			length.setBackgroundColor(Color.rgb(63, 158, 255));
			length.setTextColor(Color.WHITE);
		}
		length.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(voice.getPath());
			}
		});
		return layout;
	}

	/** Stops any voice playing and plays the file or URL at path. */
	private void play(String path) {
		stopPlayback();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		// Also called after an error, as no error listener is set.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				if (mediaPlayer == mp) {
					mediaPlayer = null;
				}
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayback();
		}
	}

	/** Stops and releases the player, if one is playing or preparing. */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			// release also stops, and unlike stop it is allowed while preparing.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
