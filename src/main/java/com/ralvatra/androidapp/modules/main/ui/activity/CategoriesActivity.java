/*
 * Shows the entity nodes of one category within one school area, with both ids taken from intent
 * extras. The area is looked up in AppCache's detail school areas and the category in the project
 * cache's categories. The entities come from the area's categoryNodes under the category id. The
 * header shows the category icon tinted with its group colour, plus its name and entity count.
 * Tapping an entity returns it with RESULT_OK and finishes. If any lookup yields null, the
 * activity finishes without building its UI.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.local.model.DetailSchoolArea;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.androidapp.modules.main.ui.adapter.CategoriesRecyclerViewAdapter;
import com.ralvatra.androidapp.modules.main.ui.adapter.sharedViewHolder.CategoriesItemViewHolder;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;

import java.util.List;

public class CategoriesActivity extends BaseActivity implements CategoriesItemViewHolder.CategoriesItemListener {

    public static final String EXTRA_SCHOOL_AREA_ID = "schoolAreaId";
    public static final String EXTRA_CATEGORY_ID = "categoryId";
    public static final String EXTRA_RESULT_FOCUS_ENTITY_NODE = "focusEntityNode";
    private static final String TAG = CategoriesActivity.class.getSimpleName();
    private RecyclerView rvEntities;
    private ImageView ivBack;
    private ImageView ivCategoryIcon, ivCategoryIconBg;
    private TextView tvCategoryName;
    private CategoriesRecyclerViewAdapter rvAdapter;
    private QCategory category = null;
    private List<QEntityNode> relatedEntities;
    private DetailSchoolArea detailSchoolArea = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        // Replaces the process-wide default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));
        /* change status bar color on api level 21 and above */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.purple));
        }
        /* getIntent */
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            detailSchoolArea = getDetailSchoolarea(bundle.getString(EXTRA_SCHOOL_AREA_ID));
            category = AppCache.getInstance().getProjectCache().getCategories().get(bundle.getString(EXTRA_CATEGORY_ID));
            // Entities are looked up only when both the area and the category were found;
            // otherwise relatedEntities stays null.
            if (detailSchoolArea != null && category != null) {
                relatedEntities = detailSchoolArea.getCategoryNodes().get(category.getId());
            }
        }

        // finish() does not stop onCreate, so the else branch is what keeps the UI code from
        // running with null data.
        if (category == null || detailSchoolArea == null || relatedEntities == null) {
            finish();
        } else {
            /* init UI */
            ivBack = findViewById(R.id.iv_back);
            rvEntities = findViewById(R.id.rv_entities);
            ivCategoryIconBg = findViewById(R.id.iv_bg);
            ivCategoryIcon = findViewById(R.id.iv_category);
            tvCategoryName = findViewById(R.id.tv_category_name);
            initCategory();
            initList();

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Linear search by school area id that returns the first match. Both a null id and a missing
     * id give null.
     */
    private DetailSchoolArea getDetailSchoolarea(String detailSchoolAreaId) {
        if (detailSchoolAreaId == null) {
            return null;
        } else {
            for (DetailSchoolArea detailSchoolArea : AppCache.getInstance().getDetailSchoolArea()) {
                if (detailSchoolArea.getSchoolArea().getId().equals(detailSchoolAreaId)) {
                    return detailSchoolArea;
                }
            }
            return null;
        }
    }

    private void initCategory() {
        // Color.parseColor throws IllegalArgumentException for an unparsable string, so the group
        // colour must be a valid colour string such as "#RRGGBB".
        ivCategoryIconBg.setColorFilter(Color.parseColor(category.getGroup().getColor()));
        ivCategoryIcon.setImageBitmap(category.getSmallBitmap());
        // The title is the category name with the entity count, so three entities give "Name (3)".
        tvCategoryName.setText(category.getName() + " (" + relatedEntities.size() + ")");
    }

    private void initList() {
        rvAdapter = new CategoriesRecyclerViewAdapter(this, relatedEntities);
        rvAdapter.setCategoriesItemListener(this);
        // A vertical grid with a span of 1 lays items out as a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL,
                false);
        rvEntities.setLayoutManager(layoutManager);
        rvEntities.setAdapter(rvAdapter);
    }

    @Override
    public void onClickEntityItem(QEntityNode qEntityNode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_FOCUS_ENTITY_NODE, qEntityNode);
        setResult(RESULT_OK, intent);
        finish();
    }
}
