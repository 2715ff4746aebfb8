/*
 * Empty base type that BaseActivityPresenter requires for its model parameter.
 */
package com.sysavio.mvplib.events.model

abstract class BaseEventsModel
