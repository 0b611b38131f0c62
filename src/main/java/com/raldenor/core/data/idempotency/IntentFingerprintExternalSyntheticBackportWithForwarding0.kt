package com.raldenor.core.data.idempotency
