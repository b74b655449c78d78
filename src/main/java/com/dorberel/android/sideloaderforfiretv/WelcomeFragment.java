package com.dorberel.android.sideloaderforfiretv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One welcome page showing a title, subtitle, image and message.
 */
public class WelcomeFragment extends Fragment {

   private int position = 0;
   private String title, subtitle;
   private int imageResId;
   private String message;


   /**
    * Fields are set on the instance directly, and what the page shows also goes into the fragment's
    * arguments, which a page restored from saved state gets back.
    */
   public static WelcomeFragment newInstance(int position, String title, String subtitle, int imageResId, String message) {
      WelcomeFragment fragment = new WelcomeFragment();
      Bundle args = new Bundle();
      args.putString("title", title);
      args.putString("subtitle", subtitle);
      args.putInt("imageResId", imageResId);
      args.putString("message", message);
      fragment.setArguments(args);
      fragment.position = position;
      fragment.title = title;
      fragment.subtitle = subtitle;
      fragment.imageResId = imageResId;
      fragment.message = message;
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // A restored page is a new instance made without newInstance, so its values come from the
      // arguments.
      Bundle args = getArguments();
      title = args.getString("title");
      subtitle = args.getString("subtitle");
      imageResId = args.getInt("imageResId");
      message = args.getString("message");

      // attachToRoot is false because the returned view is added to the container by the fragment
      // framework.
      View rootView = inflater.inflate(
              R.layout.fragment_welcome,
              container,
              false);


      TextView textViewTitle = (TextView) rootView.findViewById(R.id.section_title);


      TextView textViewSubtitle = (TextView) rootView.findViewById(R.id.section_subtitle);

      TextView textViewMessage = (TextView) rootView.findViewById(R.id.section_message);

      ImageView imageViewImage = (ImageView) rootView.findViewById(R.id.section_image);
      // imageResId must be a valid drawable resource id.
      imageViewImage.setImageResource(imageResId);

      textViewTitle.setText(title);
      textViewSubtitle.setText(subtitle);
      textViewMessage.setText(message);

      return rootView;
   }

}
