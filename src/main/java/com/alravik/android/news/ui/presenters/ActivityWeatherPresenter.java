/*
 * Matches a list of locations against weather keyed by location id, builds an ordered map of view
 * models, caches it and hands it to the view. setData is the entry point, and the static builder
 * does the matching and can also be used on its own.
 */
package com.alravik.android.news.ui.presenters;

import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.ui.view.model.WeatherLocationViewModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityWeatherPresenter {

  public interface ViewInterface {
    void displayWeather(Map<String, WeatherLocationViewModel> weatherLocationViewModelMap);
  }

  private ViewInterface viewInterface;
  /**
   * Null until setData runs, so the getter returns null before that.
   */
  protected Map<String, WeatherLocationViewModel> weatherLocationViewModelMap;

  public ActivityWeatherPresenter(ViewInterface viewInterface) {
    this.viewInterface = viewInterface;
  }

  public void setData(List<Location> locations, Map<String, Weather> weatherMap) {
    weatherLocationViewModelMap = getWeatherLocationViewModelMap(locations, weatherMap);

    // The view is optional; without one the map is only cached.
    if (viewInterface != null) {
      viewInterface.displayWeather(weatherLocationViewModelMap);
    }
  }

  public Map<String, WeatherLocationViewModel> getWeatherLocationViewModelMap() {
    return weatherLocationViewModelMap;
  }

  public static Map<String, WeatherLocationViewModel> getWeatherLocationViewModelMap(List<Location> locations, Map<String, Weather> weatherMap) {
    // LinkedHashMap keeps the order of the locations list, and locations with no weather entry are
    // skipped, so locations A, B, C with weather for A and C give A then C. Either input being
    // null gives an empty map.
    LinkedHashMap<String, WeatherLocationViewModel> weatherLocationViewModelMap = new LinkedHashMap<>();

    if (locations != null && weatherMap != null) {
      for (Location location : locations) {
        String accuWeatherLocationId = location.getAccuWeatherLocationId();

        if (weatherMap.containsKey(accuWeatherLocationId)) {
          weatherLocationViewModelMap.put(accuWeatherLocationId, WeatherLocationViewModel.getInstance(weatherMap.get(accuWeatherLocationId)));
        }
      }
    }

    return weatherLocationViewModelMap;
  }
}
