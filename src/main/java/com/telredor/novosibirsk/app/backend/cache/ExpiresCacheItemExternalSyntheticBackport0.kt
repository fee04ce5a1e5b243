package com.telredor.novosibirsk.app.backend.cache
