package com.dalvitra.ravirajm.dishnaryuser;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTest {

    @Test
    public void listsVisibleRestaurantsOrderingFirst() {
        RestaurantList home = home();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Spice Route", "Cafe Colaba", "Bombay Bites"), texts(list, R.id.name));
    }
}
