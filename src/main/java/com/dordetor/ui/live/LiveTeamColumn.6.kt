package com.dordetor.ui.live

import com.dordetor.domain.model.Event

// Delete callback for a team event row: forwards the event's id.
private fun onDeleteClick(onDeleteEvent: (String) -> Unit, event: Event) {
                // The column removes nothing itself; deletion is left to onDeleteEvent's supplier.
                onDeleteEvent(event.id)
            }
