/*
 * Shows a list of Media as swipeable ViewPager pages. Each page is an inflated slide with a
 * caption, a zoomable image loaded by Glide and a "new" label. The list is the adapter's only
 * state: addMedias replaces its contents and notifies the pager, while getCount and
 * getMediaPictureByPosition read it. Because getItemPosition returns POSITION_NONE, every page is
 * rebuilt after such a change. instantiateItem adds each page view to the container and returns
 * that same view as the page key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.components.ProgressDrawable;
import br.com.welronor.agendatellme.components.ZoomableImageView;
import br.com.welronor.agendatellme.entities.Media;
import br.com.welronor.agendatellme.util.GlideApp;
import br.com.welronor.agendatellme.util.TellmeHtml;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe responsavel pela logica de mostrar a foto. Implementacao de PagerAdapter
 */
public final class SlideMediaPictureAdapter  extends PagerAdapter {

    /**
     * Held by reference, not copied, so addMedias also changes a list the caller passed to the
     * constructor.
     */
    private final List<Media> mMediaPictures;

    /**
     * Construtor padrão que inicializa a lista de mídia de imagens
     * @param mediaPictures Lista de mídia de imagens
     */
    public SlideMediaPictureAdapter(List<Media> mediaPictures){
        this.mMediaPictures = mediaPictures;
    }

    /**
     * Construtor padrão que inicializa a lista de mídia de imagens
     */
    public SlideMediaPictureAdapter(){
        // Starts empty, so getCount is 0 until addMedias supplies items.
        this(new ArrayList<Media>());
    }

    /**
     * Método para adicionar a lista de medias
     */
    public void addMedias(List<Media> medias){
        // Contents are replaced, not appended: passing three items after five leaves exactly
        // three.
        mMediaPictures.clear();
        mMediaPictures.addAll(medias);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View layout = inflater.inflate(R.layout.slide_media_content, container, false);
        //Recupera media da posição no Array, para instanciar
        Media media = mMediaPictures.get(position);

        //Descrição da foto
        TextView description = layout.findViewById(R.id.text_view_slide_media_description);

        // Messages flagged as HTML are rendered through TellmeHtml; all others are shown as plain
        // text.
        description.setText((media.isHtml) ? TellmeHtml.fromHtml(media.message) : media.message);
        ZoomableImageView imgView = layout.findViewById(R.id.image_view_slide_media_picture);

        //Icone de erro do Glide
        Drawable errorDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.broken_image_black_24dp, null);

        // mutate gives this drawable its own state, so the red tint does not carry over to other
        // uses of the same resource.
        errorDrawable.mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        GlideApp.with(context)
                .load(media.imageUrl)
                .placeholder(new ProgressDrawable(context).getCircular())
                .error(errorDrawable)
                .fitCenter()
                .into(imgView);

        //Se a mídia nao for "NEW", some a label de nova
        if (!media.isNew) {
            // The label is visible by default and is hidden only for media not marked new.
            layout.findViewById(R.id.text_view_new_media).setVisibility(View.GONE);
        }

        //Adiciona layout ao viewpager
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.mMediaPictures.size();
    }

    /**
     * Método que retorna a mídia de imagem, através da posição na lista, primeiro item sendo 0
     * @param position Posição na lista (Primeiro item sendo 0)
     * @return Objeto de mídia na posição
     */
    public Media getMediaPictureByPosition(int position){
        return this.mMediaPictures.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the ViewPager that no existing page keeps its place, so after
        // notifyDataSetChanged every page is destroyed and recreated from the new list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
