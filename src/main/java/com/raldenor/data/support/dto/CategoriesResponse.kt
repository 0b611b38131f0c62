package com.raldenor.data.support.dto

data class CategoriesResponse(
    val categories: List<CategoryDto>? = null
)
