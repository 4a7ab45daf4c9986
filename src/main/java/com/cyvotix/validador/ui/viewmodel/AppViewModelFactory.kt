/*
 * Builds each screen's ViewModel by testing the requested class against the known ViewModel types
 * in turn, then wiring a new repository over the DAOs given to the constructor. Repositories are
 * created on every call and never shared, so two ViewModels get separate repository instances over
 * the same DAO. Most repositories also receive syncInfoDao; the Trip, PassengerWithFaceToken and
 * PassengerCheckin repositories take only their own DAO. A class that matches no branch throws
 * IllegalArgumentException.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cyvotix.validador.data.dao.ContractDao
import com.cyvotix.validador.data.dao.DriverDao
import com.cyvotix.validador.data.dao.LineDao
import com.cyvotix.validador.data.dao.LineHourDao
import com.cyvotix.validador.data.dao.PassengerCheckinDao
import com.cyvotix.validador.data.dao.PassengerDao
import com.cyvotix.validador.data.dao.PassengerWithFaceTokenDao
import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.dao.TripDao
import com.cyvotix.validador.data.dao.VehicleDao
import com.cyvotix.validador.data.repository.ContractRepository
import com.cyvotix.validador.data.repository.DriverRepository
import com.cyvotix.validador.data.repository.LineHourRepository
import com.cyvotix.validador.data.repository.LineRepository
import com.cyvotix.validador.data.repository.PassengerCheckinRepository
import com.cyvotix.validador.data.repository.PassengerRepository
import com.cyvotix.validador.data.repository.PassengerWithFaceTokenRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.repository.VehicleRepository

/**
 * Factory compartilhada (App.viewModelFactory) dos ViewModels das telas.
 */
class AppViewModelFactory(
    private val contractDao: ContractDao,
    private val lineDao: LineDao,
    private val lineHourDao: LineHourDao,
    private val vehicleDao: VehicleDao,
    private val driverDao: DriverDao,
    private val tripDao: TripDao,
    private val passengerDao: PassengerDao,
    private val passengerWithFaceTokenDao: PassengerWithFaceTokenDao,
    private val passengerCheckinDao: PassengerCheckinDao,
    private val syncInfoDao: SyncInfoDao
) : ViewModelProvider.Factory {

    /**
     * The when yields a plain ViewModel, so returning it as T needs an unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel: ViewModel = when {
            // isAssignableFrom is true when modelClass is the listed class or one of its
            // supertypes, so branch order matters: a request for ViewModel itself matches here
            // first and gets a VehicleViewModel.
            modelClass.isAssignableFrom(VehicleViewModel::class.java) ->
                VehicleViewModel(VehicleRepository(vehicleDao, syncInfoDao))
            modelClass.isAssignableFrom(ContractViewModel::class.java) ->
                ContractViewModel(ContractRepository(contractDao, syncInfoDao))
            modelClass.isAssignableFrom(LineViewModel::class.java) ->
                LineViewModel(LineRepository(lineDao, syncInfoDao))
            modelClass.isAssignableFrom(LineHourViewModel::class.java) ->
                LineHourViewModel(LineHourRepository(lineHourDao, syncInfoDao))
            modelClass.isAssignableFrom(TripViewModel::class.java) ->
                TripViewModel(TripRepository(tripDao))
            modelClass.isAssignableFrom(DriverViewModel::class.java) ->
                DriverViewModel(DriverRepository(driverDao, syncInfoDao))
            modelClass.isAssignableFrom(PassengerViewModel::class.java) ->
                PassengerViewModel(PassengerRepository(passengerDao, syncInfoDao))
            modelClass.isAssignableFrom(PassengerWithFaceTokenViewModel::class.java) ->
                PassengerWithFaceTokenViewModel(PassengerWithFaceTokenRepository(passengerWithFaceTokenDao))
            modelClass.isAssignableFrom(PassengerCheckinViewModel::class.java) ->
                PassengerCheckinViewModel(PassengerCheckinRepository(passengerCheckinDao))
            // Gets three new repositories of its own, not the ones handed to TripViewModel,
            // VehicleViewModel or PassengerCheckinViewModel.
            modelClass.isAssignableFrom(BoardingOccupancyViewModel::class.java) ->
                BoardingOccupancyViewModel(
                    TripRepository(tripDao),
                    VehicleRepository(vehicleDao, syncInfoDao),
                    PassengerCheckinRepository(passengerCheckinDao)
                )
            // Reads trips and check-ins through its own TripRepository and
            // PassengerCheckinRepository instances.
            modelClass.isAssignableFrom(SyncDiagnosticsViewModel::class.java) ->
                SyncDiagnosticsViewModel(TripRepository(tripDao), PassengerCheckinRepository(passengerCheckinDao))
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
        // Each branch builds an instance of a class that modelClass is assignable from, so the
        // object is a T.
        return viewModel as T
    }
}
