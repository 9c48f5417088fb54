/*
 * Hilt module providing one app-wide Room database, built on the application context so it
 * outlives any activity.
 */
package com.synelor.ducduc.di

import android.content.Context
import androidx.room.Room
import com.synelor.ducduc.database.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // The file is ducduc.db in the app's database directory; Room opens it on the first query,
        // not here.
        return Room.databaseBuilder(context, AppDatabase::class.java, "ducduc.db").build()
    }
}
