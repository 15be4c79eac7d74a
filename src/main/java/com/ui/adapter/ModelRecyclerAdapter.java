/*
 * Lists model objects as one-line rows, turning each item into text with ModelUtils.convert when
 * its row is bound.
 */
package com.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.ModelUtils;
import app.resource.Id;
import app.resource.Layout2;

import java.util.List;

/**
 * 模型列表适配器
 */
public class ModelRecyclerAdapter extends RecyclerView.Adapter<ModelRecyclerAdapter.ModelViewHolder> {
    /**
     * Raw list with no setter or constructor. It must be assigned before the RecyclerView asks for
     * the item count, and a change only shows after a notify call.
     */
    public List items;

    /**
     * 创建视图
     *
     * @param parent   父视图
     * @param viewType 视图类型
     * @return 视图控制对象
     */
    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(Layout2.item_model_1, parent, false);
        return new ModelViewHolder(itemView);
    }

    /**
     * 设置视图内容
     *
     * @param holder   视图
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(ModelViewHolder holder, int position) {
        // The text is converted again on every bind and nothing is cached, so it always matches
        // the element now at that position.
        holder.nameView.setText(ModelUtils.convert(items.get(position)));
    }

    /**
     * 获取总条数
     *
     * @return 总条数
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds only the row's name text view.
     */
    public static class ModelViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ModelViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(Id.txt_name);
        }

    }
}
