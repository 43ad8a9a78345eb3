/*
 * Binds each BvAudio of the given list to an audio_item row, and fills its bar from progress that
 * is pushed in through updateProgress. Row taps and Delete taps are passed on by adapter position
 * to the single listener. The list is kept, not copied, so changes made to it elsewhere show only
 * after a notify call.
 */
package com.wellerex.mp3.songs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellerex.mp3.PopMusicRussia.BvAudio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the player's live playlist, each with its title, progress and a Delete button.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    /**
     * Both callbacks receive the adapter position current at the time of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onSongItemDeleteClicked(int position);
    }

    private final List<BvAudio> bvAudios;
    // Progress is kept per track, so a row that is bound again shows it.
    private final Map<BvAudio, Float> progressMap = new HashMap<>();
    private OnItemClickListener listener;

    public AudioAdapter(List<BvAudio> bvAudios) {
        this.bvAudios = bvAudios;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Sets the progress (0 to 1) of that track's row and redraws that row alone.
    public void updateProgress(BvAudio bvAudio, float progress) {
        // indexOf and the map below both match BvAudio by identity. A track that is not in the
        // list is ignored, and its progress is not stored.
        int position = bvAudios.indexOf(bvAudio);
        if (position < 0) {
            return;
        }
        progressMap.put(bvAudio, progress);
        // Only this row is rebound, so the progress of the other rows stays as it was.
        notifyItemChanged(position);
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        BvAudio bvAudio = bvAudios.get(position);
        Float progress = progressMap.get(bvAudio);
        holder.title.setText(bvAudio.getTitle());
        // The fraction is scaled to the bar's max and truncated. With a max of 100, 0.2 gives 20
        // and 0.999 gives 99. A track with no entry shows 0.
        holder.progressBar.setProgress(progress == null ? 0 : (int) (progress * holder.progressBar.getMax()));
    }

    @Override
    public int getItemCount() {
        return bvAudios.size();
    }

    // Clicks hand on the row's position at the time of the tap, which stays right after removals.
    class AudioViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final ProgressBar progressBar;

        AudioViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            progressBar = itemView.findViewById(R.id.progressBar);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION while the row's item has been removed and layout
                    // has not caught up, and such taps are dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onSongItemDeleteClicked(getAdapterPosition());
                    }
                }
            });
        }
    }
}
