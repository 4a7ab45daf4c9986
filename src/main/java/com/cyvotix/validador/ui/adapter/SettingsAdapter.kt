/*
 * Binds a fixed list of settings entries to inflated item rows in a RecyclerView. The list is held
 * read-only and the adapter has no update method, so the rows show only the items passed at
 * construction.
 */
package com.cyvotix.validador.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyvotix.validador.databinding.ItemSettingsBinding
import com.cyvotix.validador.ui.screens.settings.SettingItem

/**
 * Lista de itens da tela de configurações; o toque no item chama [onClick].
 */
class SettingsAdapter(
    private val items: List<SettingItem>,
    private val onClick: (SettingItem) -> Unit
) : RecyclerView.Adapter<SettingsAdapter.Holder>() {

    /**
     * The holder keeps the whole binding, so binds reach the views without findViewById.
     */
    class Holder(val binding: ItemSettingsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemSettingsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    /**
     * The listener is set again on every bind because holders are recycled. Capturing item here
     * makes a tap report the entry now shown, not the one the holder first displayed.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.settingTitle.text = item.title
        holder.binding.settingDescription.text = item.description
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
