package com.pelnedor.ohar.objectmodels
