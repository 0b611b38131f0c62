package com.raldenor.core.data.datastore
