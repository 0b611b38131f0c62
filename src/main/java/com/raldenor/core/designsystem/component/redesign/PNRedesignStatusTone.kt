package com.raldenor.core.designsystem.component.redesign

/** Tone of a status pill: Active uses the success colour, Neutral the note colour. */
enum class PNRedesignStatusTone { Active, Neutral }
