package io.dcloud.feature.uniapp.ui.action;

/**
 * Stand-in for the uni-app runtime's data of a component as the page declares it.
 */
public class AbsComponentData {
}
