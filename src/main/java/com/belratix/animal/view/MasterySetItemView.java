/*
 * Shows one quest task as a tile: an item thumbnail plus either a check mark or a progress count.
 * The check mark appears when the task or its quest is done, and the progress count otherwise. The
 * layout is inflated and its child views looked up once in init, which the constructor calls.
 * After that, setupWithObject can be called again to refresh the same tile.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class MasterySetItemView extends RelativeLayout {

    protected ImageButton itemButton;
    protected View itemInventoryView;
    protected TextView itemInventoryLabel;
    protected S8ImageView itemImage;
    protected ImageView itemCheckMarkIamgeView;

    public MasterySetItemView(Context context) {
        super(context);
        this.init();
    }

    protected void init() {
        LayoutInflater li = S8LayoutInflater.getInflater(this.getContext());
        li.inflate(R.layout.mastery_set_item_view, this, true);

        // Ids are resolved by name through ResourceHelper rather than through generated R
        // constants.
        this.itemButton = (ImageButton) this.findViewById(ResourceHelper.getId("item_button"));
        this.itemInventoryView = this.findViewById(ResourceHelper.getId("item_inventory_view"));
        this.itemInventoryLabel = (TextView) this.findViewById(ResourceHelper.getId("item_inventory_label"));
        this.itemImage = (S8ImageView) this.findViewById(ResourceHelper.getId("item_image"));
        this.itemCheckMarkIamgeView = (ImageView) this.findViewById(ResourceHelper.getId("item_check_mark_image_view"));

        this.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void playTapSound() {
        AppBase.instance().playTapSound();
    }

    public void setupWithObject(QuestTask questTask)
    {

        QuestManager qm = QuestManager.instance();

        // Only the first criterion whose itemId loads an Item is used. The loop skips ids that do
        // not load and breaks after drawing one, so if none load the tile keeps whatever it showed
        // before.
        for(StormHashMap task : questTask.criteria)
        {
            Item item = Item.loadById(task.getInt("itemId"));
            if (item == null) {
                continue;
            }

            this.itemImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

            // A task counts as done if it is complete itself or its quest is already in
            // completedQuests. In that case the progress count is hidden.
            if(qm.isCompleteTask(questTask) || qm.completedQuests.contains(questTask.quest())) {
                this.itemCheckMarkIamgeView.setVisibility(View.VISIBLE);
                this.itemInventoryView.setVisibility(View.INVISIBLE);
            }
            else{
                int progress = qm.progressForTask(questTask);

                // Shows progress over the task target; for example, progress 2 and value 5 gives
                // "2/5".
                this.itemInventoryLabel.setText(progress + "/" + questTask.value);
                this.itemCheckMarkIamgeView.setVisibility(View.INVISIBLE);
                this.itemInventoryView.setVisibility(View.VISIBLE);
            }
            break;
        }

    }

}
