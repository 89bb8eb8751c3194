/*
 * Binds the views of R.layout.activity_add_device to typed fields. Both inflate overloads build
 * the tree and pass its root to bind, which looks up each view by id in a fixed order. Sixteen
 * views are required, among them the three description inputs, the hardware id, name and password
 * inputs, the linked-devices list, the product-type spinner and the status views. The first
 * required view found missing ends bind with a NullPointerException naming it. Seven layout and
 * title views are optional and may be null. The header view is wrapped in a nested
 * LayoutHeaderBinding.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityAddDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText description1Et;

  @Nullable
  public final TextView description1TitleTv;

  @NonNull
  public final EditText description2Et;

  @Nullable
  public final TextView description2TitleTv;

  @NonNull
  public final EditText description3Et;

  @Nullable
  public final TextView description3TitleTv;

  @NonNull
  public final EditText hardwareIdEt;

  /**
   * Nested binding for the header layout, built from the view found under R.id.header.
   */
  @NonNull
  public final LayoutHeaderBinding header;

  @NonNull
  public final LinearLayout linkedDevicesLayout;

  /**
   * Held as a RecyclerView. The lookup result is assigned to that type, so a view of another class
   * under this id makes bind throw ClassCastException.
   */
  @NonNull
  public final RecyclerView linkedDevicesRv;

  @NonNull
  public final TextView linkedDevicesTitleTv;

  @NonNull
  public final EditText nameEt;

  @Nullable
  public final LinearLayout nameTitleLayout;

  @NonNull
  public final EditText passwordEt;

  @Nullable
  public final LinearLayout productTypeLayout;

  /**
   * Typed as Spinner; the view under R.id.productTypeSp must be a Spinner or a subclass of it.
   */
  @NonNull
  public final Spinner productTypeSp;

  @NonNull
  public final TextView scanTv;

  @Nullable
  public final LinearLayout servicePasswordLayout;

  /**
   * Declared as TextView, so the view under this id can be a TextView or any subclass of it,
   * Button included.
   */
  @NonNull
  public final TextView setLidBt;

  @NonNull
  public final ImageView statusIv;

  @Nullable
  public final LinearLayout statusLayout;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final CircleImageView userPhotoIv;

  private ActivityAddDeviceBinding(@NonNull LinearLayout rootView, @NonNull EditText description1Et,
      @Nullable TextView description1TitleTv, @NonNull EditText description2Et,
      @Nullable TextView description2TitleTv, @NonNull EditText description3Et,
      @Nullable TextView description3TitleTv, @NonNull EditText hardwareIdEt,
      @NonNull LayoutHeaderBinding header, @NonNull LinearLayout linkedDevicesLayout,
      @NonNull RecyclerView linkedDevicesRv, @NonNull TextView linkedDevicesTitleTv,
      @NonNull EditText nameEt, @Nullable LinearLayout nameTitleLayout, @NonNull EditText passwordEt,
      @Nullable LinearLayout productTypeLayout, @NonNull Spinner productTypeSp,
      @NonNull TextView scanTv, @Nullable LinearLayout servicePasswordLayout,
      @NonNull TextView setLidBt, @NonNull ImageView statusIv, @Nullable LinearLayout statusLayout,
      @NonNull TextView statusTv, @NonNull CircleImageView userPhotoIv) {
    this.rootView = rootView;
    this.description1Et = description1Et;
    this.description1TitleTv = description1TitleTv;
    this.description2Et = description2Et;
    this.description2TitleTv = description2TitleTv;
    this.description3Et = description3Et;
    this.description3TitleTv = description3TitleTv;
    this.hardwareIdEt = hardwareIdEt;
    this.header = header;
    this.linkedDevicesLayout = linkedDevicesLayout;
    this.linkedDevicesRv = linkedDevicesRv;
    this.linkedDevicesTitleTv = linkedDevicesTitleTv;
    this.nameEt = nameEt;
    this.nameTitleLayout = nameTitleLayout;
    this.passwordEt = passwordEt;
    this.productTypeLayout = productTypeLayout;
    this.productTypeSp = productTypeSp;
    this.scanTv = scanTv;
    this.servicePasswordLayout = servicePasswordLayout;
    this.setLidBt = setLidBt;
    this.statusIv = statusIv;
    this.statusLayout = statusLayout;
    this.statusTv = statusTv;
    this.userPhotoIv = userPhotoIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false prevents the inflater from attaching; the next lines attach instead. So attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddDeviceBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required view is reported by name.
    int id;
    missingId: {
      id = R.id.description1Et;
      // First lookup and first required check. If it fails, id is R.id.description1Et, and that is
      // the name the exception reports.
      EditText description1Et = ViewBindings.findChildViewById(rootView, id);
      if (description1Et == null) {
        break missingId;
      }

      id = R.id.description1TitleTv;
      // Each description input is required but its title text is optional, so a layout may leave
      // out the title but not the input.
      TextView description1TitleTv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.description2Et;
      EditText description2Et = ViewBindings.findChildViewById(rootView, id);
      if (description2Et == null) {
        // For example, if description2Et is absent, the views already found for description 1 are
        // dropped. The throw names description2Et, and the remaining views are never looked up.
        break missingId;
      }

      id = R.id.description2TitleTv;
      TextView description2TitleTv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.description3Et;
      EditText description3Et = ViewBindings.findChildViewById(rootView, id);
      if (description3Et == null) {
        break missingId;
      }

      id = R.id.description3TitleTv;
      TextView description3TitleTv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.hardwareIdEt;
      EditText hardwareIdEt = ViewBindings.findChildViewById(rootView, id);
      if (hardwareIdEt == null) {
        break missingId;
      }

      id = R.id.header;
      // Looked up as a plain View because it is only passed on to LayoutHeaderBinding.bind. That
      // call follows the null check, so it never receives null.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      LayoutHeaderBinding binding_header;
      binding_header = LayoutHeaderBinding.bind(header);

      id = R.id.linkedDevicesLayout;
      LinearLayout linkedDevicesLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkedDevicesLayout == null) {
        break missingId;
      }

      id = R.id.linkedDevicesRv;
      // The linked-devices container, its list and its title are all required, so a layout that
      // omits any one of them cannot be bound.
      RecyclerView linkedDevicesRv = ViewBindings.findChildViewById(rootView, id);
      if (linkedDevicesRv == null) {
        break missingId;
      }

      id = R.id.linkedDevicesTitleTv;
      TextView linkedDevicesTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (linkedDevicesTitleTv == null) {
        break missingId;
      }

      id = R.id.nameEt;
      EditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.nameTitleLayout;
      // Optional lookup: a null result is kept, and id is overwritten by the next lookup, so later
      // error messages stay correct.
      LinearLayout nameTitleLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.passwordEt;
      EditText passwordEt = ViewBindings.findChildViewById(rootView, id);
      if (passwordEt == null) {
        break missingId;
      }

      id = R.id.productTypeLayout;
      LinearLayout productTypeLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.productTypeSp;
      Spinner productTypeSp = ViewBindings.findChildViewById(rootView, id);
      if (productTypeSp == null) {
        break missingId;
      }

      id = R.id.scanTv;
      TextView scanTv = ViewBindings.findChildViewById(rootView, id);
      if (scanTv == null) {
        break missingId;
      }

      id = R.id.servicePasswordLayout;
      LinearLayout servicePasswordLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.setLidBt;
      TextView setLidBt = ViewBindings.findChildViewById(rootView, id);
      if (setLidBt == null) {
        break missingId;
      }

      id = R.id.statusIv;
      ImageView statusIv = ViewBindings.findChildViewById(rootView, id);
      if (statusIv == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.statusTv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.userPhotoIv;
      CircleImageView userPhotoIv = ViewBindings.findChildViewById(rootView, id);
      if (userPhotoIv == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. The arguments must follow the
      // constructor's parameter order: many share a type such as EditText or TextView, so a swap
      // would compile but fill the wrong fields.
      return new ActivityAddDeviceBinding((LinearLayout) rootView, description1Et,
          description1TitleTv, description2Et, description2TitleTv, description3Et,
          description3TitleTv, hardwareIdEt, binding_header, linkedDevicesLayout, linkedDevicesRv,
          linkedDevicesTitleTv, nameEt, nameTitleLayout, passwordEt, productTypeLayout,
          productTypeSp, scanTv, servicePasswordLayout, setLidBt, statusIv, statusLayout, statusTv,
          userPhotoIv);
    }
    // Reached only through a break, so id holds the first required view that was not found.
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
