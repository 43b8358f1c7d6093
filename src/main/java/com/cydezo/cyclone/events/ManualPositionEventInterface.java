package com.cydezo.cyclone.events;

import com.cydezo.cyclone.events.test.PositionEventInterface;

/**
 * Interface for manual position events.
 */

public interface ManualPositionEventInterface extends PositionEventInterface {

}
