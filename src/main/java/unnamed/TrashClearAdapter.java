/*
 * Feeds an ExpandableListView with trash-scan results: each group is a TrashClearCategory and each
 * child a TrashInfo from that category's trashInfoList. A child whose bundle carries a "subList"
 * also gets a nested, collapsible stack of level-1 rows drawn inside its own row. getGroupView
 * draws the category title, size, scan progress and tri-state checkbox, while getChildView and
 * addSubItems both hand each row to bindItemView, which picks icon, text and checkbox image from
 * the item's type code. The caller drives scan state through setLoadingGroups, markGroupChecked
 * and clearLoadingGroups, shows checkboxes with setEditMode, and gets checkbox taps back through
 * TrashSelectListener.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;
import com.taotao.powersave.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TrashClearAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final PackageManager packageManager;
    /**
     * Fallback icon taken once from the PackageManager, used whenever a type-specific icon is
     * missing or cannot be loaded.
     */
    private final Drawable defaultIcon;
    private final LayoutInflater inflater;
    /**
     * Receives checkbox taps from both group and child rows; may stay null, in which case taps do
     * nothing because both click handlers check for null first.
     */
    private TrashSelectListener listener;
    /**
     * Holds the caller's list itself rather than a copy, so group and child counts follow whatever
     * that list holds at the next rebind.
     */
    private List<TrashClearCategory> categories = new ArrayList<TrashClearCategory>();
    /** Groups currently showing the loading animation */
    private List<Integer> loadingGroups = new ArrayList<Integer>();
    /** Groups whose scan has finished */
    private List<Integer> checkedGroups = new ArrayList<Integer>();

    /**
     * Loaded lazily on the first loading group and then shared by every loading icon, so all
     * spinners run the same Animation instance.
     */
    private Animation loadingAnimation;

    /** Items whose sub list is currently expanded */
    private HashSet<TrashInfo> selectedInfos = new HashSet<TrashInfo>();

    /**
     * When true, row checkboxes are VISIBLE; otherwise INVISIBLE, which keeps their layout space
     * so rows do not shift when the mode changes.
     */
    private boolean editMode = false;

    /**
     * @param categories
     *            需要扫描和清除的垃圾清理子项类别。
     */
    public TrashClearAdapter(Context context, List<TrashClearCategory> categories) {
        // The PackageManager and inflater are taken from this context once and reused for every
        // bind.
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        this.categories = categories;
        this.defaultIcon = packageManager.getDefaultActivityIcon();
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(TrashSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the data and triggers a rebind; positions held in loadingGroups and checkedGroups
     * are not adjusted to the new list.
     */
    public void setCategories(List<TrashClearCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the category or its trashInfoList;
     * the list view only asks for positions within the counts returned below.
     */
    public TrashInfo getTrashInfo(int groupPosition, int childPosition) {
        return categories.get(groupPosition).trashInfoList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categories.get(groupPosition).trashInfoList.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getTrashInfo(groupPosition, childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled through convertView, so every piece of per-item state (checked flag,
        // nested children, click listeners) is reset below instead of being trusted from the
        // previous bind.
        ChildViewHolder holder = null;
        if (convertView == null) {
            // The level-1 layout holds the item views under R.id.item, and that inner view is what
            // the holder's fields are looked up from.
            convertView = inflater.inflate(R.layout.clear_trash_clear_list_item_level1, parent, false);
            View item = convertView.findViewById(R.id.item);
            holder = new ChildViewHolder();
            holder.checked = false;
            initChildViews(holder, item);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final TrashInfo info = getTrashInfo(groupPosition, childPosition);
        // A recycled holder may carry another item's expanded flag, so it is re-derived from
        // selectedInfos, which is keyed by the TrashInfo and not by position.
        if (selectedInfos.contains(info)) {
            holder.checked = true;
        } else {
            holder.checked = false;
        }

        // Clears nested rows left by a previous item before deciding whether this item has its
        // own; without this a recycled row would show stale sub items.
        holder.childrenContainer.removeAllViews();
        List<TrashInfo> trashInfoList = getSubList(info);
        if (trashInfoList != null && trashInfoList.size() > 0) {
            // Nested rows are rebuilt on every bind, and their container is shown only while this
            // item is in selectedInfos; with no sub list the container is left empty.
            addSubItems(holder, trashInfoList);
            if (holder.checked) {
                holder.childrenContainer.setVisibility(View.VISIBLE);
            } else {
                holder.childrenContainer.setVisibility(View.GONE);
            }

        }
        // Level 0 marks a top-level child row; nested rows use level 1, which turns off
        // tap-to-expand and hides the level-0 placeholder handling.
        bindItemView(0, info, holder, null);
        return convertView;
    }

    /**
     * Every lookup resolves inside the given view, so the same method serves both the outer
     * level-1 layout and the inflated level-3 rows.
     */
    private void initChildViews(ChildViewHolder holder, View item) {
        holder.checked = false;
        holder.iconView = (ImageView) item.findViewById(R.id.running_app_icon);
        holder.leftTopText = (TextView) item.findViewById(R.id.left_top_text);
        holder.leftBottomText = (TextView) item.findViewById(R.id.left_bottom_text);
        holder.rightText = (TextView) item.findViewById(R.id.right_text);
        holder.checkView = (ImageView) item.findViewById(R.id.checked_view);
        holder.middleView = item.findViewById(R.id.midle_view);
        holder.placeholderView = item.findViewById(R.id.level3_placeholder);
        holder.childrenContainer = (FrameLayout) item.findViewById(R.id.children_list);
    }

    private void addSubItems(ChildViewHolder parentHolder, List<TrashInfo> trashInfoList) {
        // A fresh vertical LinearLayout wraps all sub rows so the FrameLayout holds a single child
        // that stacks them top to bottom.
        LinearLayout itemsContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
        parentHolder.childrenContainer.removeAllViews();
        parentHolder.childrenContainer.addView(itemsContainer, params);

        for (TrashInfo info : trashInfoList) {
            // Sub rows are inflated fresh each time and not recycled; each gets its own throwaway
            // holder that lives only as long as its view's listeners.
            View itemView = inflater.inflate(R.layout.clear_trash_clear_list_item_level3, itemsContainer, false);
            ChildViewHolder holder = new ChildViewHolder();
            initChildViews(holder, itemView);
            itemsContainer.addView(itemView);
            bindItemView(1, info, holder, null);
        }
    }

    /**
     * Binds one TrashInfo into a holder: sets click behavior, icon and texts by info.type, the
     * size text, and the checkbox image. The view parameter is not read.
     */
    private void bindItemView(final int level, final TrashInfo info, final ChildViewHolder holder, final View view) {
        List<TrashInfo> trashInfoList = getSubList(info);
        boolean hasSubList = (trashInfoList != null && trashInfoList.size() > 0);

        // Only top-level rows tag their icon and middle views with the holder, which
        // toggleCallback reads back on click; nested rows skip this and never get that callback.
        if (level != 1) {
            holder.middleView.setTag(holder);
            holder.iconView.setTag(holder);
            holder.placeholderView.setVisibility(View.GONE);
        }
        holder.checkView.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        // The checkbox carries the item itself as its tag, so the shared click handler can report
        // the item without capturing the row.
        holder.checkView.setTag(info);
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInfoChecked((TrashInfo) v.getTag());
                }
            }
        });
        // Toggles expansion of this row's nested list and records it in selectedInfos so the state
        // survives recycling; the holder comes from the view tag, and a tag of another type is
        // caught and ignored.
        View.OnClickListener toggleCallback = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ChildViewHolder h = (ChildViewHolder) v.getTag();
                    if (h.checked) {
                        h.checked = false;
                        h.childrenContainer.setVisibility(View.GONE);
                        selectedInfos.remove(info);
                    } else {
                        h.checked = true;
                        h.childrenContainer.setVisibility(View.VISIBLE);
                        selectedInfos.add(info);
                    }
                } catch (ClassCastException e) {

                }
            }
        };
        holder.iconView.setOnClickListener(toggleCallback);
        holder.middleView.setOnClickListener(toggleCallback);
        // Rows without sub items, and all nested rows, get no expand action, so icon and middle
        // area are made non-clickable instead.
        if (level == 1 || !hasSubList) {
            holder.middleView.setOnClickListener(null);
            holder.middleView.setClickable(false);
            holder.iconView.setOnClickListener(null);
            holder.iconView.setClickable(false);
        }
        if (level == 0) {
            // 将第一层的iconView先隐藏
            holder.iconView.setVisibility(View.GONE);
        }

        // Hidden by default; it is shown again further down only when a non-empty description line
        // was built for this item.
        holder.leftBottomText.setVisibility(View.GONE);

        String desc = null;

        // Each type code decides the icon and sometimes overwrites info.desc on the model object
        // itself, so that text persists after the bind.
        switch (info.type) {
            case 33:
                if (level == 0) {
                    holder.iconView.setImageDrawable(defaultIcon);
                    holder.iconView.setVisibility(View.VISIBLE);
                }
                break;
            case 34:
                // Starts empty rather than null so the version suffix can be appended; for an
                // unknown dataType the result begins with a space, e.g. dataType 9 with version
                // "2.1" gives " <version label> 2.1".
                desc = "";
                switch (info.dataType) {
                    case 1:
                        desc = context.getString(R.string.clear_sdk_apk_type_repeat);
                        break;
                    case 2:
                        desc = context.getString(R.string.clear_sdk_apk_type_damged);
                        break;
                    case 3:
                        desc = context.getString(R.string.clear_sdk_apk_type_older);
                        break;
                    case 4:
                        desc = context.getString(R.string.clear_sdk_apk_type_installed);
                        break;
                    case 5:
                        desc = context.getString(R.string.clear_sdk_apk_type_uninstalled);
                        break;
                    case 6:
                        desc = context.getString(R.string.clear_sdk_apk_type_backup);
                        break;
                    default:
                        break;
                }
                // Description example: dataType 4 with apkVersionName "2.1" gives the dataType-4
                // label, a space, the version label, a space and "2.1"; without a version name
                // only the label remains.
                String versionName = info.bundle.getString("apkVersionName");
                if (!TextUtils.isEmpty(versionName)) {
                    String versionText = context.getString(R.string.clear_sdk_version);
                    desc += " " + versionText + " " + versionName;
                }
                // Unlike the other types, this one shows its icon at every level, undoing the
                // level-0 hiding above.
                holder.iconView.setVisibility(View.VISIBLE);
                // The icon is loaded from the bundle's "apkIconID" and the file path; a null
                // result falls back to the default activity icon.
                final Drawable iconDrawble = TrashDisplayUtils.loadApkIcon(context, info.bundle.getInt("apkIconID"), info.path);
                if (iconDrawble == null) {
                    holder.iconView.setImageDrawable(defaultIcon);
                } else {
                    holder.iconView.setImageDrawable(iconDrawble);
                }
                break;
            case 35:
                if (level == 0) {
                    // Without a package name the generic default icon is used instead of looking
                    // up an app icon.
                    if (info.packageName != null) {
                        holder.iconView.setImageDrawable(TrashDisplayUtils.getAppIcon(info.packageName, packageManager));
                    } else {
                        holder.iconView.setImageDrawable(defaultIcon);
                    }
                    holder.iconView.setVisibility(View.VISIBLE);
                }
                break;
            case 321:
                if (level == 0) {
                    // With no package name, a bundle "dbType" of 10 selects the shared trash
                    // drawable and anything else the default icon; with a package name the app's
                    // own icon is used.
                    if (TextUtils.isEmpty(info.packageName)) {
                        if (info.bundle.getInt("dbType") == 10) {
                            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_trash_common));
                        } else {
                            holder.iconView.setImageDrawable(defaultIcon);
                        }
                    } else {
                        holder.iconView.setImageDrawable(TrashDisplayUtils.getAppIcon(info.packageName, packageManager));
                    }
                    holder.iconView.setVisibility(View.VISIBLE);

                }

                break;
            case 322:
                // The app label is fetched only once; later binds keep the description already
                // stored on the info.
                if (info.desc == null) {
                    info.desc = TrashDisplayUtils.getAppLabel(info.packageName, packageManager);
                }
                if (level == 0) {
                    holder.iconView.setImageDrawable(TrashDisplayUtils.getAppIcon(info.packageName, packageManager));
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    // For this type nested rows never show a checkbox, even in edit mode.
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
                break;
            case 361:
                info.desc = context.getString(R.string.clear_sdk_temp_file);
                break;
            case 362:
                info.desc = context.getString(R.string.clear_sdk_thumbnail);
                break;
            case 363:
                info.desc = context.getString(R.string.clear_sdk_log_file);
                break;
            case 364:
                info.desc = context.getString(R.string.clear_sdk_lost_dir);
                break;
            case 365:
                info.desc = context.getString(R.string.clear_sdk_empty_dir);
                break;
            case 367:
                info.desc = context.getString(R.string.clear_sdk_thumbnail_invalid);
                break;
            case 369:
                info.desc = context.getString(R.string.clear_sdk_bak);
                break;
            default:
                ;
        }

        // This sentinel description is swapped for a localized string rather than shown raw; other
        // rows show info.desc on top and the built desc, if any, below.
        if (35 == info.type && "clear_bigFile_other".equals(info.desc)) {
            holder.leftTopText.setText(R.string.clear_sdk_bigfile_other);
        } else {
            if (!TextUtils.isEmpty(desc)) {
                holder.leftBottomText.setText(desc);
                holder.leftBottomText.setVisibility(View.VISIBLE);
            }
            holder.leftTopText.setText(info.desc);
        }
        holder.rightText.setText(TrashDisplayUtils.formatSize(info.size));
        // A top-level row with sub items shows a tri-state checkbox summed from its children: all
        // selected gives checked, none gives the disabled image, and a mix such as [true, false]
        // gives half-checked.
        if (level == 0 && trashInfoList != null && trashInfoList.size() > 0) {
            boolean checkedAll = true;
            boolean uncheckedAll = true;
            for (TrashInfo i : trashInfoList) {
                if (i.isSelected) {
                    uncheckedAll = false;
                } else {
                    checkedAll = false;
                }
            }
            if (checkedAll) {
                holder.checkView.setImageResource(R.drawable.common_checkbox1_checked);
            } else {
                if (uncheckedAll) {
                    holder.checkView.setImageResource(R.drawable.common_checkbox1_checked_disabled);
                } else {
                    holder.checkView.setImageResource(R.drawable.common_checkbox1_halfchecked);
                }
            }
        } else {
            // Whitelisted items show a lock in place of the checkbox, regardless of isSelected.
            if (info.isInWhiteList) {
                holder.checkView.setImageResource(R.drawable.common_whitelist_lock);
            } else {
                holder.checkView.setImageResource(info.isSelected ? R.drawable.common_checkbox1_checked : R.drawable.common_checkbox1_checked_disabled);
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public TrashClearCategory getCategory(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCategory(groupPosition);
    }

    /**
     * Ids are positions, so they stay valid only while the categories list is not reordered.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Flips only the expanded flag stored on the group's arrow holder; empty categories are
     * ignored, and the list and id parameters are not read.
     */
    public void toggleGroupArrow(ExpandableListView list, View groupView, int groupPosition, long id) {
        if (getCategory(groupPosition).size == 0) {
            return;
        }
        View expandView = groupView.findViewById(R.id.group_expand);
        // The tag is read defensively: a view that is not an ImageView, a missing holder or a
        // foreign tag type leaves everything unchanged.
        if (expandView instanceof ImageView) {
            ImageView expandImageView = (ImageView) expandView;
            try {
                GroupViewHolder holder = (GroupViewHolder) expandImageView.getTag();
                if (holder != null) {
                    holder.expanded = !holder.expanded;
                }
            } catch (ClassCastException e) {
            }

        }
    }

    public void setExpandIcon(ImageView iconView, boolean isUp) {
        iconView.setImageResource(isUp ? R.drawable.trash_expand_up : R.drawable.trash_expand_down);
    }

    /**
     * Replaces the list reference; later contains checks in getGroupView read this list directly.
     */
    public void setLoadingGroups(List<Integer> loadingGroups) {
        this.loadingGroups = loadingGroups;
        notifyDataSetChanged();
    }

    public void markGroupChecked(int groupPosition) {
        // Guards against duplicate positions and skips the rebind when the group is already
        // marked.
        if (!checkedGroups.contains(groupPosition)) {
            checkedGroups.add(groupPosition);
            notifyDataSetChanged();
        }
    }

    public void clearLoadingGroups() {
        loadingGroups.clear();
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Rebinds only on an actual change, because a rebind re-creates every nested sub row.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    private List<TrashInfo> getSubList(TrashInfo parent) {
        // Returns null when the bundle has no "subList"; every caller checks for both null and
        // empty.
        List<TrashInfo> trashInfoList = parent.bundle.getParcelableArrayList("subList");
        return trashInfoList;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clear_trash_clear_list_cate_item, parent, false);

            h = new GroupViewHolder();
            h.expanded = false;
            h.loadingIcon = (ImageView) convertView.findViewById(R.id.title_loading);
            h.titleView = (TextView) convertView.findViewById(R.id.group_title);
            h.checkedIcon = (ImageView) convertView.findViewById(R.id.group_title_checked);
            h.sizeView = (TextView) convertView.findViewById(R.id.group_size);
            h.expandIcon = (ImageView) convertView.findViewById(R.id.group_expand);
            // The holder is also stored on the arrow view so toggleGroupArrow can reach it from
            // the group view.
            h.expandIcon.setTag(h);
            convertView.setTag(h);
        } else {
            h = (GroupViewHolder) convertView.getTag();
        }
        TrashClearCategory category = getCategory(groupPosition);
        // An empty category is always drawn collapsed, whatever the list view reports.
        if (category.size == 0) {
            isExpanded = false;
        }
        h.expanded = isExpanded;
        setExpandIcon(h.expandIcon, isExpanded);
        // The arrow is hidden only when size and selectedSize are both 0; a category with items
        // always shows it.
        boolean showExpand = !(category.size == category.selectedSize && category.size == 0);
        h.expandIcon.setVisibility(showExpand ? View.VISIBLE : View.INVISIBLE);

        // 显示扫描进度
        if (checkedGroups.contains(groupPosition)) {
            // A finished group takes priority over a loading one: if a position sits in both
            // lists, the checkmark is shown and any spinning animation is stopped.
            h.loadingIcon.clearAnimation();
            h.loadingIcon.setImageResource(R.drawable.checked_true);
            h.loadingIcon.setVisibility(View.VISIBLE);
        } else if (loadingGroups.contains(groupPosition)) {
            if (loadingAnimation == null) {
                loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.optimize_progress_loading);
            }
            h.loadingIcon.startAnimation(loadingAnimation);
            h.loadingIcon.setVisibility(View.VISIBLE);
        } else {
            h.loadingIcon.clearAnimation();
            h.loadingIcon.setVisibility(View.GONE);
        }

        // 显示选择框
        h.checkedIcon.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        // A new listener is attached on each bind, and the category is read from the view tag at
        // click time, so a recycled view reports the category it currently shows.
        h.checkedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {

                    listener.onCategoryChecked((TrashClearCategory) v.getTag());
                }
            }
        });
        h.checkedIcon.setTag(category);

        // Known category types replace category.desc with a localized title on every bind; unknown
        // types keep whatever desc they already had.
        switch (category.type) {
            case 32:
                category.desc = context.getString(R.string.clear_sdk_trash_cache);
                break;
            case 33:
                category.desc = context.getString(R.string.clear_sdk_trash_uninstalled);
                break;
            case 34:
                category.desc = context.getString(R.string.clear_sdk_trash_apk);
                break;
            case 35:
                category.desc = context.getString(R.string.clear_sdk_trash_bigfile);
                break;
            case 36:
                category.desc = context.getString(R.string.clear_sdk_trash_system);
                break;
            case 323:
                category.desc = context.getString(R.string.clear_sdk_trash_adplugin);
                break;
            default:
                break;
        }

        h.titleView.setText(category.desc);
        h.sizeView.setText(TrashDisplayUtils.formatSize(category.size));

        // Example: size 100 with selectedSize 100 gives checked, selectedSize 40 gives
        // half-checked, selectedSize 0 gives the disabled image; an empty category also gets the
        // disabled image.
        if (category.size == category.selectedSize && category.size == 0) {
            h.checkedIcon.setImageResource(R.drawable.common_checkbox1_checked_disabled);
        } else if (category.size == category.selectedSize) {
            h.checkedIcon.setImageResource(R.drawable.common_checkbox1_checked);
        } else if (category.selectedSize > 0) {
            h.checkedIcon.setImageResource(R.drawable.common_checkbox1_halfchecked);
        } else {
            h.checkedIcon.setImageResource(R.drawable.common_checkbox1_checked_disabled);
        }

        return convertView;
    }

    /**
     * Cached views of one group row; expanded mirrors the arrow state and is flipped by
     * toggleGroupArrow.
     */
    public static class GroupViewHolder {
        ImageView loadingIcon;
        ImageView expandIcon;
        TextView titleView;
        TextView sizeView;
        ImageView checkedIcon;

        boolean expanded;
    }

    /**
     * Cached views of one item row; checked means this row's nested list is expanded and is
     * re-derived from selectedInfos on each bind.
     */
    class ChildViewHolder {
        ImageView iconView;
        TextView leftTopText;
        TextView leftBottomText;
        TextView rightText;
        ImageView checkView;
        View middleView;
        boolean checked;
        FrameLayout childrenContainer;
        View placeholderView;

        private ChildViewHolder() {}
    }

    /**
     * Callbacks for checkbox taps; the adapter only reports the tapped category or item and does
     * not change selection itself.
     */
    public interface TrashSelectListener {

        void onCategoryChecked(TrashClearCategory category);

        void onInfoChecked(TrashInfo info);
    }

}
